package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Resource IDs used by the application.
 */
public abstract class ResourceIds5 {
    /**
     * Each value is the decimal form of the hex digits in its field name: 0x7f110000 = 2130706432
     * + 1114112 = 2131820544. Keep the name and the value in step when an entry changes.
     */
    public static int res7f110000 = 2131820544;
    public static int res7f110001 = 2131820545;
    public static int res7f110002 = 2131820546;
    public static int res7f110003 = 2131820547;
    public static int res7f110004 = 2131820548;
    public static int res7f110005 = 2131820549;
    public static int res7f110006 = 2131820550;
    public static int res7f110007 = 2131820551;
    public static int res7f110008 = 2131820552;
    public static int res7f110009 = 2131820553;
    /**
     * The numbering jumps from 0x7f110009 to 0x7f110025, a gap of 28 (2131820553 to 2131820581).
     * The ids are not contiguous, so no entry can be reached by adding an offset to another.
     */
    public static int res7f110025 = 2131820581;
    public static int res7f110026 = 2131820582;
    public static int res7f110027 = 2131820583;
    public static int res7f110028 = 2131820584;
    public static int res7f110029 = 2131820585;
    public static int res7f11002a = 2131820586;
    public static int res7f11002b = 2131820587;
    public static int res7f11002e = 2131820590;
    public static int res7f11002f = 2131820591;
    public static int res7f110031 = 2131820593;
    public static int res7f110032 = 2131820594;
    public static int res7f110034 = 2131820596;
    public static int res7f110035 = 2131820597;
    public static int res7f110036 = 2131820598;
    public static int res7f110037 = 2131820599;
    public static int res7f11003f = 2131820607;
    public static int res7f110049 = 2131820617;
    public static int res7f11004a = 2131820618;
    public static int res7f11004b = 2131820619;
    public static int res7f11004c = 2131820620;
    public static int res7f11004d = 2131820621;
    public static int res7f11004e = 2131820622;
    public static int res7f110050 = 2131820624;
    public static int res7f110056 = 2131820630;
    public static int res7f110057 = 2131820631;
    public static int res7f110058 = 2131820632;
    public static int res7f11006c = 2131820652;
    public static int res7f110070 = 2131820656;
    public static int res7f110071 = 2131820657;
    public static int res7f110072 = 2131820658;
    public static int res7f110073 = 2131820659;
    public static int res7f110074 = 2131820660;
    public static int res7f110075 = 2131820661;
    public static int res7f110076 = 2131820662;
    public static int res7f110077 = 2131820663;
    public static int res7f110078 = 2131820664;
    public static int res7f11007a = 2131820666;
    public static int res7f11007d = 2131820669;
    public static int res7f11007e = 2131820670;
    public static int res7f11007f = 2131820671;
    public static int res7f110081 = 2131820673;
    public static int res7f110082 = 2131820674;
    /**
     * From here on, the entries are no longer in ascending order and interleave several ranges.
     * Declaration order carries no meaning. Each value still follows the same rule, e.g.
     * 0x7f110122 = 2131820544 + 290 = 2131820834.
     */
    public static int res7f1100ad = 2131820717;
    public static int res7f110122 = 2131820834;
    public static int res7f1101b9 = 2131820985;
    public static int res7f1100af = 2131820719;
    public static int res7f110123 = 2131820835;
    public static int res7f1101ba = 2131820986;
    public static int res7f1100b0 = 2131820720;
    public static int res7f110124 = 2131820836;
    public static int res7f1101bb = 2131820987;
    public static int res7f1100b3 = 2131820723;
    public static int res7f110125 = 2131820837;
    public static int res7f1101bc = 2131820988;
    public static int res7f1100b4 = 2131820724;
    public static int res7f110126 = 2131820838;
    public static int res7f1101be = 2131820990;
    public static int res7f1100b5 = 2131820725;
    public static int res7f110129 = 2131820841;
    public static int res7f1101bf = 2131820991;
    public static int res7f1100b6 = 2131820726;
    public static int res7f11012a = 2131820842;
    public static int res7f1101c0 = 2131820992;
    public static int res7f1100b7 = 2131820727;
    public static int res7f11012b = 2131820843;
    public static int res7f1101c1 = 2131820993;
    public static int res7f1100b8 = 2131820728;
    public static int res7f11012f = 2131820847;
    public static int res7f1101c2 = 2131820994;
    public static int res7f1100b9 = 2131820729;
    public static int res7f110130 = 2131820848;
    public static int res7f1101c3 = 2131820995;
    public static int res7f1100ba = 2131820730;
    public static int res7f110131 = 2131820849;
    public static int res7f1101c4 = 2131820996;
    public static int res7f1100bb = 2131820731;
    public static int res7f110132 = 2131820850;
    public static int res7f1101c5 = 2131820997;
    public static int res7f1100bc = 2131820732;
    public static int res7f110133 = 2131820851;
    public static int res7f1101c7 = 2131820999;
    public static int res7f1100bd = 2131820733;
    public static int res7f110134 = 2131820852;
    public static int res7f1101c8 = 2131821000;
    public static int res7f1100be = 2131820734;
    public static int res7f110135 = 2131820853;
    public static int res7f1101c9 = 2131821001;
    public static int res7f1100bf = 2131820735;
    public static int res7f110136 = 2131820854;
    public static int res7f1101cb = 2131821003;
    public static int res7f1100c0 = 2131820736;
    public static int res7f110137 = 2131820855;
    public static int res7f1101cc = 2131821004;
    public static int res7f1100c1 = 2131820737;
    public static int res7f110138 = 2131820856;
    public static int res7f1101cd = 2131821005;
    public static int res7f1100c2 = 2131820738;
    public static int res7f110139 = 2131820857;
    public static int res7f1101ce = 2131821006;
    public static int res7f1100c3 = 2131820739;
    public static int res7f110178 = 2131820920;
    public static int res7f1101cf = 2131821007;
    public static int res7f1100c4 = 2131820740;
    public static int res7f11017a = 2131820922;
    public static int res7f1101d0 = 2131821008;
    public static int res7f1100c6 = 2131820742;
    public static int res7f11017c = 2131820924;
    public static int res7f1101d1 = 2131821009;
    public static int res7f1100c7 = 2131820743;
    public static int res7f11017d = 2131820925;
    public static int res7f1101d2 = 2131821010;
    public static int res7f1100c8 = 2131820744;
    public static int res7f11017e = 2131820926;
    public static int res7f1101d3 = 2131821011;
    public static int res7f1100d9 = 2131820761;
    public static int res7f11017f = 2131820927;
    public static int res7f1101d4 = 2131821012;
    public static int res7f1100da = 2131820762;
    public static int res7f110180 = 2131820928;
    public static int res7f1101d5 = 2131821013;
    /**
     * The entry 0x7f110083 = 2131820675 sits among much higher ids. A repeated field name fails to
     * compile, but a repeated value is not caught, so search the whole class for a value before
     * adding it.
     */
    public static int res7f110083 = 2131820675;
    public static int res7f1100db = 2131820763;
    public static int res7f110181 = 2131820929;
    public static int res7f1101d6 = 2131821014;
    public static int res7f110086 = 2131820678;
    public static int res7f1100f6 = 2131820790;
    public static int res7f110182 = 2131820930;
    public static int res7f1101d7 = 2131821015;
    public static int res7f110088 = 2131820680;
    public static int res7f1100fc = 2131820796;
    public static int res7f110183 = 2131820931;
    public static int res7f1101d8 = 2131821016;
    public static int res7f110089 = 2131820681;
    public static int res7f1100ff = 2131820799;
    public static int res7f110184 = 2131820932;
    public static int res7f1101d9 = 2131821017;
    public static int res7f11008a = 2131820682;
    public static int res7f110102 = 2131820802;
    public static int res7f11018d = 2131820941;
    public static int res7f1101da = 2131821018;
    public static int res7f11008b = 2131820683;
    public static int res7f110105 = 2131820805;
    public static int res7f11018e = 2131820942;
    public static int res7f1101db = 2131821019;
    public static int res7f11008f = 2131820687;
    public static int res7f110108 = 2131820808;
    public static int res7f110190 = 2131820944;
    public static int res7f1101dd = 2131821021;
    public static int res7f110090 = 2131820688;
    public static int res7f11010b = 2131820811;
    public static int res7f110191 = 2131820945;
    public static int res7f1101de = 2131821022;
    public static int res7f110091 = 2131820689;
    public static int res7f11010d = 2131820813;
    public static int res7f110192 = 2131820946;
    public static int res7f1101df = 2131821023;
    public static int res7f110092 = 2131820690;
    public static int res7f11010f = 2131820815;
    public static int res7f110196 = 2131820950;
    public static int res7f1101e0 = 2131821024;
    public static int res7f110095 = 2131820693;
    public static int res7f110110 = 2131820816;
    public static int res7f110198 = 2131820952;
    public static int res7f1101e1 = 2131821025;
    public static int res7f110096 = 2131820694;
    public static int res7f110111 = 2131820817;
    public static int res7f1101a1 = 2131820961;
    public static int res7f1101e2 = 2131821026;
    public static int res7f110097 = 2131820695;
    public static int res7f110113 = 2131820819;
    public static int res7f1101a2 = 2131820962;
    public static int res7f1101e3 = 2131821027;
    public static int res7f110098 = 2131820696;
    public static int res7f110114 = 2131820820;
    public static int res7f1101a3 = 2131820963;
    public static int res7f1101e6 = 2131821030;
    public static int res7f11009a = 2131820698;
    public static int res7f110115 = 2131820821;
    public static int res7f1101a6 = 2131820966;
    public static int res7f1101e9 = 2131821033;
    public static int res7f11009b = 2131820699;
    public static int res7f110117 = 2131820823;
    public static int res7f1101a8 = 2131820968;
    public static int res7f1101ea = 2131821034;
    public static int res7f11009d = 2131820701;
    public static int res7f110118 = 2131820824;
    public static int res7f1101a9 = 2131820969;
    public static int res7f1101eb = 2131821035;
    public static int res7f11009e = 2131820702;
    public static int res7f110119 = 2131820825;
    public static int res7f1101aa = 2131820970;
    public static int res7f1101ed = 2131821037;
    public static int res7f11009f = 2131820703;
    public static int res7f11011a = 2131820826;
    public static int res7f1101ab = 2131820971;
    public static int res7f1101ef = 2131821039;
    public static int res7f1100a1 = 2131820705;
    public static int res7f11011b = 2131820827;
    public static int res7f1101ae = 2131820974;
    public static int res7f1101f0 = 2131821040;
    public static int res7f1100a2 = 2131820706;
    public static int res7f11011c = 2131820828;
    public static int res7f1101af = 2131820975;
    public static int res7f1101f1 = 2131821041;
    public static int res7f1100a5 = 2131820709;
    public static int res7f11011d = 2131820829;
    public static int res7f1101b2 = 2131820978;
    public static int res7f1101f3 = 2131821043;
    public static int res7f1100a6 = 2131820710;
    public static int res7f11011e = 2131820830;
    public static int res7f1101b3 = 2131820979;
    public static int res7f1101f5 = 2131821045;
    public static int res7f1100a7 = 2131820711;
    public static int res7f11011f = 2131820831;
    public static int res7f1101b4 = 2131820980;
    public static int res7f1101f6 = 2131821046;
    public static int res7f1100ab = 2131820715;
    public static int res7f110120 = 2131820832;
    public static int res7f1101b7 = 2131820983;
    public static int res7f1101f8 = 2131821048;
    public static int res7f1100ac = 2131820716;
    public static int res7f110121 = 2131820833;
    public static int res7f1101b8 = 2131820984;
    /**
     * This is the highest id in the class, 0x7f1101f9 = 2131821049. Every value lies between
     * 2131820544 and 2131821049, and all share the upper 16 bits 0x7f11.
     */
    public static int res7f1101f9 = 2131821049;
    public static int lightningTabs = R.string.lightningTabs;
    public static int lightningTitle = R.string.lightningTitle;
    public static int macroTabs = R.string.macroTabs;
    public static int macroTitle = R.string.macroTitle;
    public static int shareWith = R.string.shareWith;
}
