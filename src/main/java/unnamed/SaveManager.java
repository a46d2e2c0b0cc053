/*
 * Reads a compressed configuration resource that sets SMS gateways, a price string and display
 * flags, then writes price values into payment texts held by GameScreen and BattleScene. Game
 * progress and a high-score table are kept in two record stores, "warForce" and "warRank". A
 * name-entry form fills in the score table, and sendSms sends text messages through the configured
 * gateway. loadConfig calls readResource, then splitConfig, then applyPriceTokens, which calls
 * replaceToken. loadConfig must run before sendSms or applyPriceTokens, because gatewayIds, netId,
 * price and priceMultiplier are only set there.
 */
package unnamed;

import game.WarForce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Handles the OK and Cancel commands of the rank form; every other member is static and shared
 * with GameScreen, BattleScene and WarForce.
 */
public class SaveManager implements CommandListener {
    public static Command cancelCommand = new Command("取消", Command.BACK, 1);
    public static Command okCommand = new Command("确定", Command.OK, 1);

    public static TextField nameField = new TextField("输入您的大名：", "", 4, TextField.ANY);
    /**
     * Index 0 is the gateway sendSms sends to; index 1 is an alternate, and an empty string means
     * there is none.
     */
    private static String[] gatewayIds = new String[2];
    private static String[] ports = new String[2];
    public static String price;
    private static String prefix;
    private static String pid;
    private static String[] postfixes;
    private static int netId;
    public static boolean showSpLogo;
    public static boolean showHaKuNaLogo;
    public static boolean showLink;
    public static String linkName;
    public static String linkUrl;
    public static String about;
    public static int spId;
    /**
     * Counts fallback attempts across all sendSms calls; once it passes 2, sending gives up.
     */
    private static int smsRetryCount;
    private static boolean initialized = false;
    public static String killMask = "000000000";
    /**
     * Shared by saveGame and saveRank, and opened and closed within each call.
     */
    private static RecordStore recordStore;
    public Form rankForm;
    /**
     * Set by loadConfig from price: 1 for "2元" or "1.5元", 2 for "1元", and left at 0 for any other
     * value; applyPriceTokens uses it for BBB and CCC.
     */
    public static int priceMultiplier;
    public static Display display;
    public static Displayable displayable;
    public static String rankName;

    public static String helpText = "方向键：移动\n0键：声音开关\n1键：购买超级武器\n5键和确认键：蓄气技能\n#键和右软键：超必杀\n*号：金刚罩（当遇到危险时金刚罩会自动保护主人）\n";

    static boolean enabled;

    /**
     * Needs at least 15 fields from the resource, in a fixed order by index. If readResource
     * returns null, splitConfig throws a NullPointerException and nothing here is set.
     */
    public static void loadConfig() {
        String str = readResource("/logo_128_2.io");
        String[] arrayOfString = splitConfig(str);
        gatewayIds[0] = arrayOfString[0];
        ports[0] = arrayOfString[1];
        gatewayIds[1] = arrayOfString[2];
        ports[1] = arrayOfString[3];

        price = arrayOfString[4];
        prefix = arrayOfString[5];
        pid = arrayOfString[6];

        postfixes = new String[1];
        postfixes[0] = arrayOfString[7];

        // A flag is true only when its field is exactly "true"; any other text gives false.
        showSpLogo = arrayOfString[8].compareTo("true") == 0;
        showHaKuNaLogo = arrayOfString[9].compareTo("true") == 0;
        showLink = arrayOfString[10].compareTo("true") == 0;
        linkName = arrayOfString[11];
        linkUrl = arrayOfString[12];
        spId = Integer.parseInt(arrayOfString[13]);
        about = arrayOfString[14];

        // The key help text always comes before the configured about text.
        about = helpText + about;

        // Must come before the token substitution below, since the BBB and CCC values are read
        // from priceMultiplier.
        if (price.equals("2元")) {
            priceMultiplier = 1;
        } else if (price.equals("1.5元")) {
            priceMultiplier = 1;
        } else if (price.equals("1元")) {
            priceMultiplier = 2;
        }

        // Within applyPriceTokens, data still equals paymentPrefix at this call, so DDD and EEE
        // are replaced here too.
        GameScreen.paymentPrefix = applyPriceTokens(price, GameScreen.paymentPrefix);

        GameScreen.paymentDetail = applyPriceTokens(price, GameScreen.paymentDetail);
        // Stops one short of the array's end, so the last purchase text keeps its tokens.
        for (int i = 0; i < BattleScene.purchaseTexts.length - 1; i++) {
            BattleScene.purchaseTexts[i] = applyPriceTokens(price, BattleScene.purchaseTexts[i]);
        }
        BattleScene.shortMessageText = applyPriceTokens(price, BattleScene.shortMessageText);
        System.out.println("GameScreen.buyStr=" + GameScreen.paymentPrefix);

        System.out.println("GameScreen.buyActor=" + GameScreen.paymentDetail);

        for (int i = 0; i < BattleScene.purchaseTexts.length - 1; i++) {
            System.out.println("Play.buyKill" + i + "=" + BattleScene.purchaseTexts[i]);
        }
        System.out.println("Play.reLife=" + BattleScene.shortMessageText);

        System.out.println("gatewayID[0] = " + gatewayIds[0]);
        System.out.println("port[0] = " + ports[0]);
        System.out.println("gatewayID[1] = " + gatewayIds[1]);
        System.out.println("port[1] = " + ports[1]);

        System.out.println("price = " + price);
        System.out.println("prefix = " + prefix);
        System.out.println("pid = " + pid);

        for (int i = 0; i < postfixes.length; i++) {
            System.out.println("postfix[" + i + "] = " + postfixes[i]);
        }

        System.out.println("bShowSpLogo = " + showSpLogo);
        System.out.println("bShowHaKuNaLogo = " + showHaKuNaLogo);
        System.out.println("bShowLink = " + showLink);
        System.out.println("LinkName = " + linkName);
        System.out.println("LinkUrl = " + linkUrl);
        System.out.println("spID = " + spId);
        System.out.println("About = " + about);
        // netId is 1 only when an alternate gateway was configured; sendSms toggles it on failure.
        netId = (gatewayIds[1].length() > 0) ? 1 : 0;
        System.out.println("netID = " + netId);
        System.out.println("SENDCOUNT=" + priceMultiplier);
    }

    /**
     * Replaces the first match, then calls itself again while the token still appears. For
     * example, replaceToken("AAA+AAA", "AAA", "1") gives "1+AAA" and then "1+1".
     */
    private static String replaceToken(String source, String from, String to) {
        if ((source == null) || (from == null) || (to == null)) {
            throw new IllegalArgumentException("given input parameters must not be null.");
        }
        int i = source.indexOf(from);
        if (i == -1) {
            return source;
        }
        StringBuffer tmpString = new StringBuffer();

        tmpString.append(source.substring(0, i));
        tmpString.append(to);
        tmpString.append(source.substring(i + from.length()));

        String outputstring = tmpString.toString();

        if (outputstring.indexOf(from) != -1) {
            outputstring = replaceToken(outputstring, from, to);
        }

        return outputstring;
    }

    /**
     * Trace for "2元" with priceMultiplier 1: AAA becomes "2", BBB becomes "1" and CCC becomes "2".
     * DDD and EEE are only replaced when data equals the current GameScreen.paymentPrefix. For any
     * price other than the three listed, the result is null.
     */
    private static String applyPriceTokens(String price, String data) {
        String str = null;
        if (price.equals("1元")) {
            str = replaceToken(replaceToken(replaceToken(data, "AAA", "1"), "BBB", String.valueOf(priceMultiplier)), "CCC", String.valueOf(priceMultiplier));
            if (data.equals(GameScreen.paymentPrefix)) {
                str = replaceToken(replaceToken(str, "DDD", "3"), "EEE", "3");
            }
        } else if (price.equals("1.5元")) {
            str = replaceToken(replaceToken(replaceToken(data, "AAA", "1.5"), "BBB", "1.5"), "CCC", "1.5");
            if (data.equals(GameScreen.paymentPrefix)) {
                str = replaceToken(replaceToken(str, "DDD", "2"), "EEE", "3");
            }
        } else if (price.equals("2元")) {
            str = replaceToken(replaceToken(replaceToken(data, "AAA", "2"), "BBB", String.valueOf(priceMultiplier)), "CCC", String.valueOf(2 * priceMultiplier));
            if (data.equals(GameScreen.paymentPrefix)) {
                str = replaceToken(replaceToken(str, "DDD", "2"), "EEE", "4");
            }
        }

        return str;
    }

    /**
     * Both arguments go into static fields, so each new instance replaces the display used by
     * every instance.
     */
    public SaveManager(Display d, Displayable displayable) {
        this.display = d;
        this.displayable = displayable;
    }

    /**
     * The form is built once on first use; the name field is cleared on every call.
     */
    public void showRankForm() {
        if (rankForm == null) {
            rankForm = new Form("排行榜");
            rankForm.append(nameField);
            rankForm.addCommand(okCommand);
            rankForm.addCommand(cancelCommand);
            rankForm.setCommandListener(this);
        }
        nameField.setString("");
        display.setCurrent(rankForm);
    }

    /**
     * The parameter shadows the static displayable field. Both commands return to
     * WarForce.gameCanvas.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // A rank row of -1 means the score earned no table slot, so nothing is stored or
            // saved.
            if (BattleScene.getRankRow() != -1) {
                GameScreen.scoreNames[BattleScene.getRankRow()] = nameField.getString();
                GameScreen.scores[BattleScene.getRankRow()] = BattleScene.score;
                saveRank();
                GameScreen.rankNamed = true;
            }
            for (int i = 0; i < GameScreen.scoreNames.length; i++) {
                System.out.println("GameScreen.scoreName[i]=" + GameScreen.scoreNames[i]);
            }
            display.setCurrent(WarForce.gameCanvas);
            System.out.println("rankNameT=" + rankName);
        }
        if (command == this.cancelCommand) {
            display.setCurrent(WarForce.gameCanvas);
            WarForce.gameCanvas.repaint();

        }
    }


    /**
     * The record is 29 bytes: four 1-byte fields, three ints, a boolean, then three ints. loadGame
     * must read them in exactly this order. writeByte keeps only the low 8 bits of purchaseCount,
     * so values above 127 read back negative. Any exception is ignored, and nothing is reported to
     * the caller.
     */
    public static void saveGame() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeBoolean(GameScreen.creditsUnlocked);
            d.writeByte(GameScreen.purchaseCount);
            d.writeBoolean(GameScreen.fullVersion);
            d.writeBoolean(GameScreen.hardUnlocked);

            d.writeInt(BattleScene.armorPoints);
            d.writeInt(BattleScene.superKills);
            d.writeInt(BattleScene.revivesBought);

            d.writeBoolean(BattleScene.doubleFire);
            d.writeInt(BattleScene.normalChapter);
            d.writeInt(BattleScene.easyChapter);
            d.writeInt(BattleScene.hardChapter);

            recordStore = RecordStore.openRecordStore("warForce", true);
            // Record 1 is overwritten once it exists; otherwise it is added. In an empty store,
            // addRecord gives the first record id 1, which is the id loadGame reads.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, b.toByteArray(), 0, b.toByteArray().length);
            } else {
                recordStore.addRecord(b.toByteArray(), 0, b.toByteArray().length);
            }

            d.close();
            b.close();
            b = null;
            d = null;
            recordStore.closeRecordStore();

        } catch (Exception e) {
        }
    }

    public static void loadGame() {
        try {
            // Opening with create set to true makes an empty store on first run, which returns at
            // once and leaves the current values unchanged.
            RecordStore rs = RecordStore.openRecordStore("warForce", true);

            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                return;
            }
            byte[] record = rs.getRecord(1);
            ByteArrayInputStream b = new ByteArrayInputStream(record);
            DataInputStream d = new DataInputStream(b);
            // If the record is shorter than expected, the fields read before the failure keep
            // their new values.
            GameScreen.creditsUnlocked = d.readBoolean();
            GameScreen.purchaseCount = d.readByte();
            GameScreen.fullVersion = d.readBoolean();
            GameScreen.hardUnlocked = d.readBoolean();

            BattleScene.armorPoints = d.readInt();
            BattleScene.superKills = d.readInt();
            BattleScene.revivesBought = d.readInt();

            BattleScene.doubleFire = d.readBoolean();
            BattleScene.normalChapter = d.readInt();
            BattleScene.easyChapter = d.readInt();
            BattleScene.hardChapter = d.readInt();
            d.close();
            d = null;
            b = null;
            rs.closeRecordStore();
            rs = null;
            System.gc();

        } catch (Exception e) {
        }
    }

    /**
     * Writes one name and score pair for each entry of scores, so scoreNames must be at least as
     * long. A null name makes writeUTF throw, and that cancels the whole save.
     */
    public static void saveRank() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            for (int i = 0; i < GameScreen.scores.length; i++) {
                d.writeUTF(GameScreen.scoreNames[i]);
                d.writeInt(GameScreen.scores[i]);
            }
            recordStore = RecordStore.openRecordStore("warRank", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, b.toByteArray(), 0, b.toByteArray().length);
            } else {
                recordStore.addRecord(b.toByteArray(), 0, b.toByteArray().length);
            }

            d.close();
            b.close();
            b = null;
            d = null;
            recordStore.closeRecordStore();

        } catch (Exception e) {
        }
    }

    /**
     * Defaults fall from 70000 at index 0 to 10000 at index 4, so scores needs at least five
     * entries.
     */
    private static int[] resetRankScores() {
        GameScreen.scores[0] = 70000;
        GameScreen.scores[1] = 50000;
        GameScreen.scores[2] = 30000;
        GameScreen.scores[3] = 20000;
        GameScreen.scores[4] = 10000;

        return GameScreen.scores;
    }

    /**
     * Only null names are filled, so names already loaded are kept.
     */
    private static String[] fillEmptyRankNames() {
        for (int i = 0; i < GameScreen.scoreNames.length; i++) {
            if (GameScreen.scoreNames[i] == null) {
                GameScreen.scoreNames[i] = "无";
            }
        }

        return GameScreen.scoreNames;
    }

    public static void loadRank() {
        try {
            RecordStore rs = RecordStore.openRecordStore("warRank", true);

            // On first run the default table is shown, but it is not written to the store until
            // saveRank runs.
            if (rs.getNumRecords() <= 0) {
                resetRankScores();
                fillEmptyRankNames();

                rs.closeRecordStore();
                return;
            }
            byte[] record = rs.getRecord(1);
            ByteArrayInputStream b = new ByteArrayInputStream(record);
            DataInputStream d = new DataInputStream(b);
            // Reads as many pairs as scores holds, which must match the count written by saveRank.
            for (int i = 0; i < GameScreen.scores.length; i++) {
                GameScreen.scoreNames[i] = d.readUTF();
                GameScreen.scores[i] = d.readInt();
            }

            d.close();
            d = null;
            b = null;
            rs.closeRecordStore();
            rs = null;
            System.gc();

        } catch (Exception e) {
        }
    }


    /**
     * Returns null if anything fails, such as a missing resource. The resource path is resolved
     * against String's class, so a path starting with "/" is taken from the archive root.
     */
    public static String readResource(String resName) {

        String str = null;
        byte abResult[] = null;
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(resName);
            int iResLen = 0;
            // Counts the bytes by reading the whole stream, because the resource length is not
            // known in advance. The stream is then reopened to fill an array of exactly that size.
            while (is.read() != -1) {
                ++iResLen;
            }
            is.close();
            is = null;
            abResult = new byte[iResLen];

            is = "".getClass().getResourceAsStream(resName);


            new DataInputStream(is).readFully(abResult);
            is.close();
            is = null;


            ByteArrayInputStream bais = new ByteArrayInputStream(abResult);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // skip the 4-byte header before the compressed data
            byte t[] = new byte[4];
            bais.read(t, 0, t.length);
            // Resource layout: a 4-byte header that is skipped, then LZSS data that expands to a
            // DataOutput UTF string, with a 2-byte length followed by modified UTF-8.
            decompressLzss(bais, baos, 0, 1);
            abResult = baos.toByteArray();
            bais.close();
            baos.close();
            bais = null;
            baos = null;

            bais = new ByteArrayInputStream(abResult);
            DataInputStream dis = new DataInputStream(bais);


            str = dis.readUTF();

            dis.close();
            bais.close();
            dis = null;
            bais = null;

            System.out.println("str = " + str);
        } catch (Exception ex) {
        }

        return str;
    }

    /**
     * The expected format is a count, a '#', then fields that each end with a literal backslash
     * followed by 'n'. Trace for "2#ab\ncd\n": count 2; the first field starts at 2 and ends at 4
     * and gives "ab"; the next starts at 6 and gives "cd".
     */
    public static String[] splitConfig(String str) {

        int p1 = 0;
        int p2 = 0;

        p1 = str.indexOf('#', p2);
        String ss = str.substring(0, p1);
        int count = Integer.parseInt(ss);

        String[] res = new String[count];


        for (int i = 0; i < count; i++) {
            int tmp1 = 0;

            // After the first field, the search starts two characters past the previous backslash,
            // skipping both the backslash and the 'n'.
            if (i == 0) {
                tmp1 = p1 + 1;
            } else {
                tmp1 = p1 + 1 + 1;
            }
            p1 = str.indexOf('\\', tmp1);


            // A backslash not followed by 'n' leaves this entry null, and the next field starts
            // two characters after that backslash.
            if (str.charAt(p1 + 1) == 'n') {
                res[i] = str.substring(tmp1, p1);

            } else {
                continue;
            }

        }
        return res;
    }

    /**
     * Returns true for every argument.
     */
    public static boolean isSupported(int i_) {
        boolean b = true;
        return b;
    }

    /**
     * Returns false if any exception occurs, if no connection was opened, or if closing the
     * connection fails; otherwise it returns true.
     */
    public static boolean sendSms(String arg) {

        boolean result = true;
        String gateway = null;
        MessageConnection smsconn = null;

        try {
            gateway = "sms://" + gatewayIds[0];
            smsconn = (MessageConnection) Connector.open(gateway);
            TextMessage msg = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(gateway);
            msg.setPayloadText(arg);
            smsconn.send(msg);
            msg = null;
        } catch (java.io.IOException ex) {
            // On an I/O failure, netId switches to 0 if it was 1, or to 1 if an alternate gateway
            // exists, and the whole send is tried again. The counter allows two retries; on the
            // third failure the method returns false.
            result = false;

            boolean reconnect = false;
            if (netId == 1) {
                netId = 0;
                reconnect = true;
            } else if (gatewayIds[1].length() > 0) {
                netId = 1;
                reconnect = true;
            }
            if (reconnect) {
                smsRetryCount++;
                if (smsRetryCount > 2) {
                    System.out.println("Send SMS error!");
                    return false;
                } else {
                    return sendSms(arg);
                }
            }
        } catch (Exception ex) {
            result = false;
        }

        if (smsconn != null) {
            try {
                smsconn.close();
            } catch (Exception ex) {
                System.out.println("smsconn.close() error!!!");
                return false;
            }
        } else {
            return false;
        }

        return result;
    }

    /**
     * Standard LZSS with a 4096-byte window and matches of 3 to 18 bytes. Before any input
     * arrives, the window is all zeros and writing starts at position 4078. The method returns the
     * number of bytes written, or -1 if none were written. Decoding ends when the input runs out.
     */
    public static final int decompressLzss(ByteArrayInputStream bais,
                                           ByteArrayOutputStream baos,
                                           int offset,
                                           int version) {
        final int N = 4096; // 滑动窗口的大小
        final int F = 18;  // 前向缓存的大小
        final int THRESHOLD = 2;
        final int ID = 0;

        int r = N - F;
        int flags = 0;
        int c, i = 0, j, k = 0, len = 0, cur = 0, size = 0;

        byte[] win = new byte[N + F - 1];

        switch (ID) {
            case 0:
                r = N - F;
                flags = 0;

                for (; ; ) {
                    // While a match is being copied, each pass copies one byte from the window to
                    // the output and back into the window. k runs from 0 to len inclusive, so len
                    // + 1 bytes are copied.
                    if ((cur == 2) && (k <= len)) {
                        c = win[(i + k) & (N - 1)];
                        win[r++] = (byte) c;
                        // win holds signed bytes, but write keeps only the low 8 bits, so values
                        // above 127 come out unchanged.
                        baos.write(c);
                        offset++;
                        r &= (N - 1);
                        k++;
                        size++;
                    } else {

                        // The 0xff00 sentinel acts as a counter. Bit 8 stays set for the seven
                        // shifts after a flag byte is loaded and clears on the eighth, which
                        // triggers reading the next flag byte. So each flag byte covers eight
                        // items, taken from its lowest bit first.
                        if (((flags >>>= 1) & 0x100) == 0) {
                            c = bais.read();
                            if (c == -1) {
                                break;
                            }
                            flags = c | 0xff00;
                        }
                        // A set flag bit means one literal byte follows; a clear bit means a
                        // two-byte window reference follows.
                        if ((flags & 1) == 1) {
                            c = bais.read();
                            if (c == -1) {
                                break;
                            }
                            win[r++] = (byte) c;
                            r &= N - 1;
                            baos.write(c);
                            offset++;
                            size++;
                            cur = 1;
                        } else {
                            i = bais.read();
                            if (i == -1) {
                                break;
                            }
                            j = bais.read();
                            if (j == -1) {
                                break;
                            }
                            // The window position takes 12 bits: the first byte plus the high
                            // nibble of the second, and the low nibble gives the length. Trace for
                            // bytes 0x34 and 0x5F: position 0x534 (1332), len 15 + 2 = 17, so 18
                            // bytes are copied.
                            i = i | (j & 0xf0) << 4;
                            len = (j & 0x0f) + THRESHOLD;

                            k = 0;
                            cur = 2;
                        }
                    }
                }
        }
        // Empty input yields -1 rather than 0, which lets a caller tell "nothing decoded" apart
        // from a count.
        if (size == 0) {
            return -1;
        }
        return size;
    }

}
