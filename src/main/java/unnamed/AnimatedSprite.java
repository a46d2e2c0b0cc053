/*
 * Loads a sprite image and its LevelData description, caching both in static tables shared by all
 * instances, and plays frame animations from that data. readResource reads a resource whole and
 * passes it through decompress only when its first four bytes match signatureA; loadSprite parses
 * the result into LevelData, and setData copies its frame sets, cells and animations into this
 * object. Each update picks the current animation, maps the frame position to a FrameSet and
 * advances the position by ticks. draw then blits every piece of that FrameSet from the image, so
 * update must run before anything is drawn.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    Image image;
    LevelData data;
    FrameSet frameSet;
    /**
     * Animation chosen by selectAnim from anims; its values list frame-set ids, and valueCount is
     * how many positions play.
     */
    WaveData currentAnim;
    WaveData[] anims;
    Spawn[][] cells;
    FrameSet[] frameSets;
    /**
     * Copy of the outer bounds of frame set 0, filled by setData.
     */
    Spawn rect = new Spawn();
    short[] indices;

    int frameCount;
    int frameSetCount;
    int animCount;
    int originX;
    int originY;
    int boundsWidth;
    int boundsHeight;
    int clipX;
    int clipY;
    /**
     * Position within currentAnim.values; update reads it before advancing it, and it is parked at
     * valueCount once a limited loop count runs out.
     */
    int frameIndex;
    int frameId;
    int animLength;

    byte tickCounter = 0;
    /**
     * Number of update calls per frame step; with 1 the position advances on every update.
     */
    byte ticksPerFrame = 1;
    /**
     * -1 repeats the animation forever; a value n plays it n + 1 times before it stops at the end
     * position.
     */
    byte loopsLeft = -1;
    byte animIndex;
    /**
     * Position that resetFrame restarts from; resetFrame clamps it to the animation length.
     */
    byte startFrame;

    /**
     * Set to 0 at the start of every update of any sprite and raised by resetFrame, so right after
     * an update it is nonzero only if that update restarted its animation.
     */
    static byte decodeCount = 0;

    public static final byte[] signatureA = { 10, 11, 12, 33 };
    public static final byte[] signatureB = { 10, 11, 12, 46 };
    public static final byte[] signatureC = { 80, 76, 84, 69 };

    /**
     * Static caches of 40 entries each, shared by every sprite: key and value sit at the same
     * index, are searched linearly and are never evicted.
     */
    static byte imageCount;
    static String[] imageKeys = new String[40];
    static Image[] imageCache = new Image[40];

    static byte spriteCount;
    static String[] spriteKeys = new String[40];
    static LevelData[] spriteCache = new LevelData[40];

    public AnimatedSprite() {
        // deliberately empty
    }

    /**
     * Returns the cached image whose key equals path; otherwise creates it from prefix + path,
     * stores it in the next slot and returns it. Any failure, including a missing resource or all
     * 40 slots in use, is caught and gives null.
     */
    public static Image loadImage(String path, String prefix) {
        byte index = -1;
        for (int i = 0; i < imageCount; i++) {
            if (imageKeys[i] != null && path.compareTo(imageKeys[i]) == 0) {
                return imageCache[i];
            }
        }

        if (index == -1) {
            try {
                Image img;
                if (prefix != null) {
                    path = prefix + path;
                }
                img = Image.createImage(path);
                imageKeys[imageCount] = path;
                imageCache[imageCount] = img;
                imageCount++;
                return img;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Same lookup as loadImage but for parsed LevelData; an unreadable resource reaches the
     * LevelData constructor as null, and with all 40 slots used the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public LevelData loadSprite(String path) {
        byte index = -1;
        for (int i = 0; i < spriteCount; i++) {
            if (spriteKeys[i] != null && path.compareTo(spriteKeys[i]) == 0) {
                return spriteCache[i];
            }
        }

        if (index == -1) {
            byte[] decompressed = readResource(path, "");
            spriteKeys[spriteCount] = path;
            spriteCache[spriteCount] = new LevelData(decompressed);
            spriteCount++;
            return spriteCache[spriteCount - 1];
        }
        return null;
    }

    /**
     * Reads the whole resource into memory in 1024-byte chunks, then checks its first four bytes:
     * only when all four equal signatureA is the rest after the header passed to decompress;
     * otherwise the bytes are returned unchanged, header included. A missing resource, for which
     * getResourceAsStream gives null, or a read error prints the path followed by "!!" and returns
     * null.
     */
    public static byte[] readResource(String path, String prefix) {
        InputStream is;
        ByteArrayInputStream bais;
        ByteArrayOutputStream baos;
        byte[] buffer;
        byte[] data = null;
        try {
            if (prefix != null) {
                path = prefix + path;
            }
            is = "o".getClass().getResourceAsStream(path);
            baos = new ByteArrayOutputStream();
            buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            buffer = baos.toByteArray();

            boolean raw = false;
            bais = new ByteArrayInputStream(buffer);
            baos = new ByteArrayOutputStream();

            byte[] header = new byte[4];
            bais.read(header);
            for (int i = 2; i >= 0; i--) {
                if (header[i] != signatureA[i]) {
                    raw = true;
                }
            }
            if (!raw && header[3] != signatureA[3]) {
                if (header[3] == signatureB[3]) {
                    raw = true;
                } else {
                    raw = true;
                }
            }

            if (!raw) {
                decompress(bais, baos, 0, 1);
                data = baos.toByteArray();
            } else {
                data = buffer;
            }
            baos.close();
            bais.close();
            is.close();
            return data;

        } catch (Exception e) {
            System.out.println(path + "!!");
            return null;
        }
    }

    /**
     * Inflates an LZSS-style stream and returns the number of bytes written in this call, or -1
     * for none. Each control byte covers the next eight items, lowest bit first: a 1 bit is one
     * literal byte, a 0 bit is a two-byte reference into a 4096-byte ring window holding the
     * output so far, which is first written at slot 4078.
     */
    public static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output, int totalWritten, int mode) {
        int windowSize = 4096;
        int maxMatch = 18;
        int minMatch = 2;
        int state = 0;
        int flags = 0;
        int inputByte = 0;
        int outPos = 0;
        int copyLen = 0;
        int copyRemaining = 0;
        int dictPos = 0;

        // The window starts as zeros, so a reference to a slot not yet written copies zero bytes;
        // every index is masked with 4095, so the extra maxMatch - 1 slots are never reached.
        byte[] window = new byte[windowSize + maxMatch - 1];
        int origWritten = 0;

        while (state != 3) {
            if (state == 0) {
                outPos = windowSize - maxMatch;
                state = 1;
                flags = 0;
            }

            // Copy phase: copyRemaining runs from 0 up to copyLen inclusive, so a reference copies
            // copyLen + 1 bytes, 3 to 18, one per pass; each byte is also written back into the
            // window, so a reference may overlap the bytes it is producing.
            if (state == 2 && copyRemaining <= copyLen) {
                byte b = window[windowSize - 1 & (copyRemaining + dictPos)];
                window[outPos++] = b;
                output.write(b);
                totalWritten++;
                outPos &= windowSize - 1;
                copyRemaining++;
                origWritten++;
            } else {
                // OR-ing 0xFF00 into each control byte plants eight marker bits above it; after
                // each shift bit 8 stays set for seven more items, and when it reads 0 the eight
                // flags are used up and a new control byte is read.
                int controlBit = (flags >>>= 1) & 256;
                if (controlBit == 0) {
                    if ((inputByte = input.read()) == -1) {
                        state = 3;
                    } else {
                        flags = inputByte | 65280;
                        state = 1;
                    }
                }

                if (state != 3) {
                    if ((flags & 1) == 1) {
                        if ((inputByte = input.read()) == -1) {
                            state = 3;
                            continue;
                        }
                        window[outPos++] = (byte) inputByte;
                        outPos &= windowSize - 1;
                        output.write(inputByte);
                        totalWritten++;
                        origWritten++;
                        state = 1;
                    } else {
                        if ((inputByte = input.read()) == -1) {
                            state = 3;
                            continue;
                        }
                        dictPos = inputByte;
                        if ((inputByte = input.read()) == -1) {
                            state = 3;
                            continue;
                        }
                        // Example: reference bytes 0x34, 0x52 give dictPos 0x34 | 0x500 = 0x534
                        // (1332) and copyLen 2 + 2 = 4, so five bytes come from window slots 1332
                        // to 1336.
                        dictPos |= (inputByte & 240) << 4;
                        copyLen = (inputByte & 15) + minMatch;
                        copyRemaining = 0;
                        state = 2;
                    }
                }
            }
        }
        // No output at all, such as input ending right after the header, is reported as -1.
        if (origWritten == 0) {
            return -1;
        }
        return origWritten;
    }

    /**
     * Both loads go through the static caches; setData reads frame set 0, so the sprite data needs
     * at least one block.
     */
    public AnimatedSprite(String imgPath, String spritePath) {
        this.image = loadImage(imgPath, "");
        this.data = this.loadSprite(spritePath);
        this.setData(this.data);
    }

    /**
     * Shares the arrays of levelData rather than copying them, and takes the starting bounds from
     * its first block; null leaves every field as it was.
     */
    public void setData(LevelData levelData) {
        if (levelData != null) {
            this.frameCount = levelData.layerCount;
            this.indices = levelData.layerSizes;
            this.cells = levelData.layerSpawns;
            this.frameSetCount = levelData.blockCount;
            this.frameSets = levelData.blocks;
            this.animCount = levelData.animationCount;
            this.anims = levelData.animations;
            this.originX = levelData.width;
            this.originY = levelData.height;
            this.rect.posX = this.frameSets[0].outerBounds.posX;
            this.rect.posY = this.frameSets[0].outerBounds.posY;
            this.rect.width = this.frameSets[0].outerBounds.width;
            this.rect.height = this.frameSets[0].outerBounds.height;
            this.clipX = this.frameSets[0].outerBounds.width;
            this.clipY = this.frameSets[0].outerBounds.width;
            this.boundsWidth = this.frameSets[0].bounds.width;
            this.boundsHeight = this.frameSets[0].bounds.height;
        }
    }

    /**
     * Draws the frame set chosen by the last update with its origin at x, y: piece i names a cell
     * by rows[i] and cols[i], whose image rectangle is drawn at offsetsX[i], offsetsY[i] with
     * transforms[i], clipped to the piece, with the clip set back to 0, 0, 240, 320 after each
     * piece. Nothing is drawn before the first update or without an image; an exception is printed
     * and skips the remaining pieces of this call.
     */
    public void draw(Graphics g, int x, int y) {
        Spawn s;
        short row;
        short col;
        try {
            if (this.frameSet != null && this.image != null) {
                for (int i = 0; i < this.frameSet.count; i++) {
                    row = this.frameSet.rows[i];
                    col = this.frameSet.cols[i];
                    s = this.cells[row][col];
                    g.setClip(x + this.frameSet.offsetsX[i], y + this.frameSet.offsetsY[i], s.width, s.height);
                    AnimatedSprite.drawClipped(g, this.image, s.posX, s.posY, s.width, s.height, this.frameSet.transforms[i], x + this.frameSet.offsetsX[i], y + this.frameSet.offsetsY[i]);
                    g.setClip(0, 0, 240, 320);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MIDP transforms 4 to 7 rotate by 90 or 270 degrees, so for them the on-screen clip swaps
     * width and height.
     */
    public static void drawClipped(Graphics g, Image img, int x, int y, int w, int h, int transform, int destX, int destY) {
        if (transform < 4) {
            g.setClip(destX, destY, w, h);
            g.clipRect(destX, destY, w, h);
        } else {
            g.setClip(destX, destY, h, w);
            g.clipRect(destX, destY, h, w);
        }
        AnimatedSprite.drawImageRegion(g, img, x, y, w, h, transform, destX, destY, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Skips drawing when img is null or when w - x or h - y exceeds the image size; MIDP treats
     * anchor 0 as top-left.
     */
    public static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int transform, int destX, int destY, int unusedParam) {
        if (img == null || w - x > img.getWidth() || h - y > img.getHeight()) {
            return;
        }
        g.drawRegion(img, x, y, w, h, transform, destX, destY, 0);
    }

    /**
     * Runs one tick: selects currentAnim from animIndex, loads the frame set for the current
     * position, then advances the position every ticksPerFrame ticks. At the end it restarts from
     * startFrame when looping forever or while loops remain; with loopsLeft 1 the first end counts
     * down to 0 and restarts, the second drops below 0, so the count is held at 0 and the position
     * is parked at valueCount.
     */
    public void update() {
        AnimatedSprite.decodeCount = 0;
        this.selectAnim(this.animIndex);

        if (this.currentAnim == null) {
            return;
        }

        if (this.frameIndex < this.currentAnim.values.length) {
            this.frameId = this.currentAnim.values[this.frameIndex];
            this.frameSet = this.frameSets[this.frameId];
            this.animLength = this.currentAnim.valueCount;
        }

        this.tickCounter++;
        if (this.tickCounter % this.ticksPerFrame == 0) {
            this.frameIndex++;
            this.tickCounter = 0;
        }

        if (this.frameIndex >= this.currentAnim.valueCount) {
            if (this.loopsLeft == -1) {
                this.resetFrame();
            } else if (--this.loopsLeft < 0) {
                this.loopsLeft = 0;
                this.frameIndex = (byte) this.currentAnim.valueCount;
            } else {
                this.resetFrame();
            }
        }
    }

    /**
     * Out-of-range indexes fall back to animation 0; the choice takes effect on the next update,
     * which reads animIndex. anims must already be set.
     */
    public void setAnimation(int index) {
        if (index >= 0 && index < this.anims.length) {
            this.animIndex = (byte) index;
        } else {
            this.animIndex = 0;
        }
    }

    /**
     * Does nothing until anims is set; out-of-range indexes select animation 0.
     */
    public void selectAnim(int index) {
        if (this.anims == null) {
            return;
        }
        if (index < 0 || index >= this.anims.length) {
            index = 0;
        }
        this.currentAnim = this.anims[index];
    }

    /**
     * Clamping startFrame to valueCount first keeps the restart position from pointing past the
     * animation.
     */
    public void resetFrame() {
        if (this.startFrame >= this.currentAnim.valueCount) {
            this.startFrame = (byte) this.currentAnim.valueCount;
        }
        this.frameIndex = this.startFrame;
        AnimatedSprite.decodeCount++;
    }
}
