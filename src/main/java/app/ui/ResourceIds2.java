/*
 * Stores integer resource identifiers as public static int fields in one abstract holder class,
 * which other code reads as ResourceIds2.name. The first block holds plain integer literals, and
 * each field's name repeats the number it holds. The second block copies view identifiers out of
 * the generated R.id class, mostly under the same names and in a few places under different ones.
 * There are no methods and no instance state. Every value is set once by the field initialisers,
 * top to bottom, when the class is first initialised, and because most fields are not final, later
 * writes from any class replace those values.
 */
package app.ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * Resource identifiers.
 */
public abstract class ResourceIds2{

  /**
   * The name and the initialiser spell the same digits, so a text search for 2131230874 finds both
   * this declaration and every use that names the field. The number is below Integer.MAX_VALUE
   * (2147483647), so it is a legal int literal without an L suffix. A literal above that limit
   * would fail to compile as an int.
   */
  public static int resourceId2131230874 = 2131230874;

  /**
   * The fields are static but not final, so Java does not treat them as constant expressions. Code
   * in other classes reads the current value at run time instead of having the number copied in
   * when it is compiled. None of them can serve as a switch case label or an annotation element
   * value. Making a field final would change both points for every class that refers to it.
   * Only actionHelp and actionShare are final: the menus of MacroActivity and LightningActivity
   * use them as switch case labels.
   */
  public static int resourceId2131230972 = 2131230972;

  /**
   * The digits in the field name and the digits in the initialiser are two separate pieces of
   * text. Changing one does not change the other, so an edit to either must be copied to the other
   * by hand, or the name will stop matching the value it holds.
   */
  public static int resourceId2131231073 = 2131231073;

  public static int resourceId2131231134 = 2131231134;

  /**
   * No initialiser in this class reads another field of the class. The values therefore do not
   * depend on declaration order, and fields can be moved, regrouped or sorted without changing any
   * number.
   */
  public static int resourceId2131231215 = 2131231215;

  public static int resourceId2131231315 = 2131231315;

  public static int resourceId2131231505 = 2131231505;

  public static int resourceId2131231674 = 2131231674;

  public static int resourceId2131231731 = 2131231731;

  public static int resourceId2131231788 = 2131231788;

  public static int resourceId2131231843 = 2131231843;

  public static int resourceId2131231901 = 2131231901;

  public static int resourceId2131231968 = 2131231968;

  public static int resourceId2131232026 = 2131232026;

  public static int resourceId2131232081 = 2131232081;

  public static int resourceId2131232170 = 2131232170;

  /**
   * The fields are not sorted by value. The run above climbs from 2131230874 to 2131232170, and
   * this run starts again at 2131230877. To find the field that holds a given number, search by
   * name rather than by position in the file.
   */
  public static int resourceId2131230877 = 2131230877;

  public static int resourceId2131230973 = 2131230973;

  public static int resourceId2131231074 = 2131231074;

  public static int resourceId2131231135 = 2131231135;

  public static int resourceId2131231216 = 2131231216;

  public static int resourceId2131231316 = 2131231316;

  public static int resourceId2131231506 = 2131231506;

  public static int resourceId2131231675 = 2131231675;

  public static int resourceId2131231732 = 2131231732;

  public static int resourceId2131231789 = 2131231789;

  public static int resourceId2131231844 = 2131231844;

  public static int resourceId2131231902 = 2131231902;

  public static int resourceId2131231969 = 2131231969;

  public static int resourceId2131232028 = 2131232028;

  public static int resourceId2131232091 = 2131232091;

  public static int resourceId2131232171 = 2131232171;

  /**
   * The compiler does not check that these numbers are distinct. A new field whose literal repeats
   * one already in the list compiles without warning, and a lookup by value could then match
   * either field.
   */
  public static int resourceId2131230878 = 2131230878;

  public static int resourceId2131230974 = 2131230974;

  public static int resourceId2131231075 = 2131231075;

  public static int resourceId2131231136 = 2131231136;

  public static int resourceId2131231217 = 2131231217;

  public static int resourceId2131231321 = 2131231321;

  public static int resourceId2131231508 = 2131231508;

  public static int resourceId2131231676 = 2131231676;

  public static int resourceId2131231733 = 2131231733;

  public static int resourceId2131231790 = 2131231790;

  public static int resourceId2131231845 = 2131231845;

  public static int resourceId2131231903 = 2131231903;

  public static int resourceId2131231970 = 2131231970;

  public static int resourceId2131232029 = 2131232029;

  public static int resourceId2131232092 = 2131232092;

  public static int resourceId2131232172 = 2131232172;

  public static int resourceId2131230879 = 2131230879;

  public static int resourceId2131230975 = 2131230975;

  public static int resourceId2131231076 = 2131231076;

  public static int resourceId2131231137 = 2131231137;

  public static int resourceId2131231221 = 2131231221;

  public static int resourceId2131231323 = 2131231323;

  public static int resourceId2131231509 = 2131231509;

  public static int resourceId2131231677 = 2131231677;

  public static int resourceId2131231734 = 2131231734;

  public static int resourceId2131231791 = 2131231791;

  public static int resourceId2131231846 = 2131231846;

  public static int resourceId2131231904 = 2131231904;

  public static int resourceId2131231971 = 2131231971;

  public static int resourceId2131232030 = 2131232030;

  public static int resourceId2131232094 = 2131232094;

  public static int resourceId2131232173 = 2131232173;

  /**
   * A static field has one storage slot for the class. Reading it through ResourceIds2 or through
   * the name of any subclass reaches the same variable, so a subclass never gets its own copy of
   * the number.
   */
  public static int resourceId2131230880 = 2131230880;

  public static int resourceId2131230976 = 2131230976;

  public static int resourceId2131231077 = 2131231077;

  public static int resourceId2131231138 = 2131231138;

  public static int resourceId2131231222 = 2131231222;

  public static int resourceId2131231324 = 2131231324;

  public static int resourceId2131231511 = 2131231511;

  public static int resourceId2131231678 = 2131231678;

  public static int resourceId2131231735 = 2131231735;

  public static int resourceId2131231792 = 2131231792;

  public static int resourceId2131231847 = 2131231847;

  public static int resourceId2131231905 = 2131231905;

  public static int resourceId2131231972 = 2131231972;

  public static int resourceId2131232031 = 2131232031;

  public static int resourceId2131232095 = 2131232095;

  public static int resourceId2131232174 = 2131232174;

  public static int resourceId2131230893 = 2131230893;

  public static int resourceId2131230977 = 2131230977;

  public static int resourceId2131231078 = 2131231078;

  public static int resourceId2131231139 = 2131231139;

  public static int resourceId2131231224 = 2131231224;

  public static int resourceId2131231332 = 2131231332;

  public static int resourceId2131231512 = 2131231512;

  public static int resourceId2131231679 = 2131231679;

  public static int resourceId2131231736 = 2131231736;

  public static int resourceId2131231793 = 2131231793;

  public static int resourceId2131231848 = 2131231848;

  public static int resourceId2131231906 = 2131231906;

  public static int resourceId2131231973 = 2131231973;

  public static int resourceId2131232032 = 2131232032;

  public static int resourceId2131232100 = 2131232100;

  public static int resourceId2131232175 = 2131232175;

  /**
   * The first read of any non-constant field here triggers class initialisation. That runs every
   * initialiser in this class once, including the reads from R.id further down, before the
   * requested value is returned.
   */
  public static int resourceId2131230894 = 2131230894;

  public static int resourceId2131230978 = 2131230978;

  public static int resourceId2131231079 = 2131231079;

  public static int resourceId2131231140 = 2131231140;

  public static int resourceId2131231225 = 2131231225;

  public static int resourceId2131231337 = 2131231337;

  public static int resourceId2131231513 = 2131231513;

  public static int resourceId2131231680 = 2131231680;

  public static int resourceId2131231737 = 2131231737;

  public static int resourceId2131231794 = 2131231794;

  public static int resourceId2131231849 = 2131231849;

  public static int resourceId2131231907 = 2131231907;

  public static int resourceId2131231974 = 2131231974;

  public static int resourceId2131232033 = 2131232033;

  public static int resourceId2131232101 = 2131232101;

  public static int resourceId2131232176 = 2131232176;

  public static int resourceId2131230895 = 2131230895;

  public static int resourceId2131230979 = 2131230979;

  public static int resourceId2131231080 = 2131231080;

  public static int resourceId2131231141 = 2131231141;

  public static int resourceId2131231228 = 2131231228;

  public static int resourceId2131231341 = 2131231341;

  public static int resourceId2131231514 = 2131231514;

  public static int resourceId2131231681 = 2131231681;

  public static int resourceId2131231738 = 2131231738;

  public static int resourceId2131231795 = 2131231795;

  public static int resourceId2131231850 = 2131231850;

  public static int resourceId2131231908 = 2131231908;

  public static int resourceId2131231975 = 2131231975;

  public static int resourceId2131232034 = 2131232034;

  public static int resourceId2131232102 = 2131232102;

  public static int resourceId2131232177 = 2131232177;

  public static int resourceId2131230896 = 2131230896;

  public static int resourceId2131230990 = 2131230990;

  public static int resourceId2131231081 = 2131231081;

  public static int resourceId2131231142 = 2131231142;

  public static int resourceId2131231229 = 2131231229;

  public static int resourceId2131231342 = 2131231342;

  public static int resourceId2131231515 = 2131231515;

  public static int resourceId2131231682 = 2131231682;

  public static int resourceId2131231739 = 2131231739;

  public static int resourceId2131231796 = 2131231796;

  public static int resourceId2131231851 = 2131231851;

  public static int resourceId2131231909 = 2131231909;

  public static int resourceId2131231976 = 2131231976;

  public static int resourceId2131232035 = 2131232035;

  public static int resourceId2131232103 = 2131232103;

  public static int resourceId2131232178 = 2131232178;

  /**
   * A write such as ResourceIds2.resourceId2131231343 = 5 replaces the number for every later
   * reader. Nothing here keeps the first value, so it comes back only when the class is loaded and
   * initialised again.
   */
  public static int resourceId2131230897 = 2131230897;

  public static int resourceId2131230992 = 2131230992;

  public static int resourceId2131231082 = 2131231082;

  public static int resourceId2131231143 = 2131231143;

  public static int resourceId2131231230 = 2131231230;

  public static int resourceId2131231343 = 2131231343;

  public static int resourceId2131231545 = 2131231545;

  public static int resourceId2131231683 = 2131231683;

  public static int resourceId2131231741 = 2131231741;

  public static int resourceId2131231797 = 2131231797;

  public static int resourceId2131231852 = 2131231852;

  public static int resourceId2131231910 = 2131231910;

  public static int resourceId2131231977 = 2131231977;

  public static int resourceId2131232036 = 2131232036;

  public static int resourceId2131232104 = 2131232104;

  public static int resourceId2131232179 = 2131232179;

  public static int resourceId2131230898 = 2131230898;

  public static int resourceId2131230993 = 2131230993;

  public static int resourceId2131231083 = 2131231083;

  public static int resourceId2131231144 = 2131231144;

  public static int resourceId2131231233 = 2131231233;

  public static int resourceId2131231344 = 2131231344;

  public static int resourceId2131231546 = 2131231546;

  public static int resourceId2131231684 = 2131231684;

  public static int resourceId2131231742 = 2131231742;

  public static int resourceId2131231798 = 2131231798;

  public static int resourceId2131231853 = 2131231853;

  public static int resourceId2131231911 = 2131231911;

  public static int resourceId2131231978 = 2131231978;

  public static int resourceId2131232037 = 2131232037;

  public static int resourceId2131232105 = 2131232105;

  public static int resourceId2131232180 = 2131232180;

  public static int resourceId2131230899 = 2131230899;

  public static int resourceId2131231004 = 2131231004;

  public static int resourceId2131231084 = 2131231084;

  public static int resourceId2131231145 = 2131231145;

  public static int resourceId2131231234 = 2131231234;

  public static int resourceId2131231345 = 2131231345;

  public static int resourceId2131231547 = 2131231547;

  public static int resourceId2131231685 = 2131231685;

  public static int resourceId2131231743 = 2131231743;

  public static int resourceId2131231799 = 2131231799;

  public static int resourceId2131231854 = 2131231854;

  public static int resourceId2131231912 = 2131231912;

  public static int resourceId2131231980 = 2131231980;

  public static int resourceId2131232038 = 2131232038;

  public static int resourceId2131232106 = 2131232106;

  public static int resourceId2131232181 = 2131232181;

  public static int resourceId2131230900 = 2131230900;

  public static int resourceId2131231005 = 2131231005;

  public static int resourceId2131231085 = 2131231085;

  public static int resourceId2131231146 = 2131231146;

  public static int resourceId2131231235 = 2131231235;

  public static int resourceId2131231346 = 2131231346;

  public static int resourceId2131231548 = 2131231548;

  public static int resourceId2131231686 = 2131231686;

  public static int resourceId2131231744 = 2131231744;

  public static int resourceId2131231800 = 2131231800;

  public static int resourceId2131231856 = 2131231856;

  public static int resourceId2131231913 = 2131231913;

  public static int resourceId2131231981 = 2131231981;

  public static int resourceId2131232040 = 2131232040;

  public static int resourceId2131232107 = 2131232107;

  public static int resourceId2131232182 = 2131232182;

  public static int resourceId2131230907 = 2131230907;

  public static int resourceId2131231006 = 2131231006;

  public static int resourceId2131231086 = 2131231086;

  public static int resourceId2131231147 = 2131231147;

  public static int resourceId2131231237 = 2131231237;

  public static int resourceId2131231347 = 2131231347;

  public static int resourceId2131231549 = 2131231549;

  public static int resourceId2131231687 = 2131231687;

  public static int resourceId2131231745 = 2131231745;

  public static int resourceId2131231801 = 2131231801;

  public static int resourceId2131231857 = 2131231857;

  public static int resourceId2131231914 = 2131231914;

  public static int resourceId2131231983 = 2131231983;

  public static int resourceId2131232041 = 2131232041;

  public static int resourceId2131232108 = 2131232108;

  public static int resourceId2131232183 = 2131232183;

  public static int resourceId2131230909 = 2131230909;

  public static int resourceId2131231007 = 2131231007;

  public static int resourceId2131231087 = 2131231087;

  public static int resourceId2131231148 = 2131231148;

  public static int resourceId2131231238 = 2131231238;

  public static int resourceId2131231348 = 2131231348;

  public static int resourceId2131231550 = 2131231550;

  public static int resourceId2131231688 = 2131231688;

  public static int resourceId2131231746 = 2131231746;

  public static int resourceId2131231802 = 2131231802;

  public static int resourceId2131231859 = 2131231859;

  public static int resourceId2131231915 = 2131231915;

  public static int resourceId2131231984 = 2131231984;

  public static int resourceId2131232042 = 2131232042;

  public static int resourceId2131232109 = 2131232109;

  public static int resourceId2131232184 = 2131232184;

  /**
   * A caller that branches on one of these numbers must compare with ==, for example if (id ==
   * ResourceIds2.resourceId2131230922). Such a comparison reads the field's value at that moment,
   * including any value written to it earlier.
   */
  public static int resourceId2131230922 = 2131230922;

  public static int resourceId2131231008 = 2131231008;

  public static int resourceId2131231088 = 2131231088;

  public static int resourceId2131231149 = 2131231149;

  public static int resourceId2131231239 = 2131231239;

  public static int resourceId2131231349 = 2131231349;

  public static int resourceId2131231551 = 2131231551;

  public static int resourceId2131231690 = 2131231690;

  public static int resourceId2131231747 = 2131231747;

  public static int resourceId2131231803 = 2131231803;

  public static int resourceId2131231860 = 2131231860;

  public static int resourceId2131231916 = 2131231916;

  public static int resourceId2131231985 = 2131231985;

  public static int resourceId2131232043 = 2131232043;

  public static int resourceId2131232113 = 2131232113;

  public static int resourceId2131232185 = 2131232185;

  public static int resourceId2131230929 = 2131230929;

  public static int resourceId2131231012 = 2131231012;

  public static int resourceId2131231089 = 2131231089;

  public static int resourceId2131231150 = 2131231150;

  public static int resourceId2131231240 = 2131231240;

  public static int resourceId2131231350 = 2131231350;

  public static int resourceId2131231552 = 2131231552;

  public static int resourceId2131231691 = 2131231691;

  public static int resourceId2131231748 = 2131231748;

  public static int resourceId2131231804 = 2131231804;

  public static int resourceId2131231861 = 2131231861;

  public static int resourceId2131231917 = 2131231917;

  public static int resourceId2131231987 = 2131231987;

  public static int resourceId2131232044 = 2131232044;

  public static int resourceId2131232124 = 2131232124;

  public static int resourceId2131232186 = 2131232186;

  public static int resourceId2131230935 = 2131230935;

  public static int resourceId2131231014 = 2131231014;

  public static int resourceId2131231095 = 2131231095;

  public static int resourceId2131231151 = 2131231151;

  public static int resourceId2131231243 = 2131231243;

  public static int resourceId2131231353 = 2131231353;

  public static int resourceId2131231564 = 2131231564;

  public static int resourceId2131231692 = 2131231692;

  public static int resourceId2131231749 = 2131231749;

  public static int resourceId2131231806 = 2131231806;

  public static int resourceId2131231862 = 2131231862;

  public static int resourceId2131231918 = 2131231918;

  public static int resourceId2131231988 = 2131231988;

  public static int resourceId2131232045 = 2131232045;

  public static int resourceId2131232128 = 2131232128;

  public static int resourceId2131232187 = 2131232187;

  public static int resourceId2131230936 = 2131230936;

  public static int resourceId2131231015 = 2131231015;

  public static int resourceId2131231099 = 2131231099;

  public static int resourceId2131231157 = 2131231157;

  public static int resourceId2131231244 = 2131231244;

  public static int resourceId2131231354 = 2131231354;

  public static int resourceId2131231571 = 2131231571;

  public static int resourceId2131231693 = 2131231693;

  public static int resourceId2131231750 = 2131231750;

  public static int resourceId2131231807 = 2131231807;

  public static int resourceId2131231863 = 2131231863;

  public static int resourceId2131231919 = 2131231919;

  public static int resourceId2131231989 = 2131231989;

  public static int resourceId2131232046 = 2131232046;

  public static int resourceId2131232129 = 2131232129;

  public static int resourceId2131232188 = 2131232188;

  public static int resourceId2131230937 = 2131230937;

  public static int resourceId2131231018 = 2131231018;

  public static int resourceId2131231100 = 2131231100;

  public static int resourceId2131231158 = 2131231158;

  public static int resourceId2131231245 = 2131231245;

  public static int resourceId2131231355 = 2131231355;

  public static int resourceId2131231572 = 2131231572;

  public static int resourceId2131231694 = 2131231694;

  public static int resourceId2131231751 = 2131231751;

  public static int resourceId2131231809 = 2131231809;

  public static int resourceId2131231864 = 2131231864;

  public static int resourceId2131231920 = 2131231920;

  public static int resourceId2131231990 = 2131231990;

  public static int resourceId2131232047 = 2131232047;

  public static int resourceId2131232131 = 2131232131;

  public static int resourceId2131232189 = 2131232189;

  public static int resourceId2131230938 = 2131230938;

  public static int resourceId2131231019 = 2131231019;

  public static int resourceId2131231101 = 2131231101;

  public static int resourceId2131231161 = 2131231161;

  public static int resourceId2131231251 = 2131231251;

  public static int resourceId2131231382 = 2131231382;

  public static int resourceId2131231582 = 2131231582;

  public static int resourceId2131231695 = 2131231695;

  public static int resourceId2131231752 = 2131231752;

  public static int resourceId2131231810 = 2131231810;

  public static int resourceId2131231865 = 2131231865;

  public static int resourceId2131231921 = 2131231921;

  public static int resourceId2131231991 = 2131231991;

  public static int resourceId2131232048 = 2131232048;

  public static int resourceId2131232138 = 2131232138;

  public static int resourceId2131232190 = 2131232190;

  public static int resourceId2131230939 = 2131230939;

  public static int resourceId2131231028 = 2131231028;

  public static int resourceId2131231102 = 2131231102;

  public static int resourceId2131231162 = 2131231162;

  public static int resourceId2131231252 = 2131231252;

  public static int resourceId2131231383 = 2131231383;

  public static int resourceId2131231584 = 2131231584;

  public static int resourceId2131231696 = 2131231696;

  public static int resourceId2131231753 = 2131231753;

  public static int resourceId2131231811 = 2131231811;

  public static int resourceId2131231866 = 2131231866;

  public static int resourceId2131231937 = 2131231937;

  public static int resourceId2131231992 = 2131231992;

  public static int resourceId2131232049 = 2131232049;

  public static int resourceId2131232139 = 2131232139;

  public static int resourceId2131232191 = 2131232191;

  public static int resourceId2131230940 = 2131230940;

  public static int resourceId2131231043 = 2131231043;

  public static int resourceId2131231103 = 2131231103;

  public static int resourceId2131231163 = 2131231163;

  public static int resourceId2131231254 = 2131231254;

  public static int resourceId2131231384 = 2131231384;

  public static int resourceId2131231597 = 2131231597;

  public static int resourceId2131231698 = 2131231698;

  public static int resourceId2131231754 = 2131231754;

  public static int resourceId2131231812 = 2131231812;

  public static int resourceId2131231867 = 2131231867;

  public static int resourceId2131231938 = 2131231938;

  public static int resourceId2131231993 = 2131231993;

  public static int resourceId2131232050 = 2131232050;

  public static int resourceId2131232140 = 2131232140;

  public static int resourceId2131232192 = 2131232192;

  public static int resourceId2131230941 = 2131230941;

  public static int resourceId2131231044 = 2131231044;

  public static int resourceId2131231104 = 2131231104;

  public static int resourceId2131231164 = 2131231164;

  public static int resourceId2131231255 = 2131231255;

  public static int resourceId2131231385 = 2131231385;

  public static int resourceId2131231602 = 2131231602;

  public static int resourceId2131231699 = 2131231699;

  public static int resourceId2131231756 = 2131231756;

  public static int resourceId2131231813 = 2131231813;

  public static int resourceId2131231868 = 2131231868;

  public static int resourceId2131231939 = 2131231939;

  public static int resourceId2131231994 = 2131231994;

  public static int resourceId2131232051 = 2131232051;

  public static int resourceId2131232141 = 2131232141;

  /**
   * 2131232200 is the largest literal in this block, 16251447 below Integer.MAX_VALUE. A new
   * literal field must stay at or under 2147483647 to remain an int.
   */
  public static int resourceId2131232200 = 2131232200;

  public static int resourceId2131230942 = 2131230942;

  public static int resourceId2131231045 = 2131231045;

  public static int resourceId2131231105 = 2131231105;

  public static int resourceId2131231165 = 2131231165;

  public static int resourceId2131231256 = 2131231256;

  public static int resourceId2131231386 = 2131231386;

  public static int resourceId2131231603 = 2131231603;

  public static int resourceId2131231700 = 2131231700;

  public static int resourceId2131231758 = 2131231758;

  public static int resourceId2131231814 = 2131231814;

  public static int resourceId2131231869 = 2131231869;

  public static int resourceId2131231940 = 2131231940;

  public static int resourceId2131231996 = 2131231996;

  public static int resourceId2131232052 = 2131232052;

  public static int resourceId2131232142 = 2131232142;

  public static int resourceId2131230943 = 2131230943;

  public static int resourceId2131231046 = 2131231046;

  public static int resourceId2131231106 = 2131231106;

  public static int resourceId2131231167 = 2131231167;

  public static int resourceId2131231262 = 2131231262;

  public static int resourceId2131231387 = 2131231387;

  public static int resourceId2131231604 = 2131231604;

  public static int resourceId2131231701 = 2131231701;

  public static int resourceId2131231759 = 2131231759;

  public static int resourceId2131231815 = 2131231815;

  public static int resourceId2131231872 = 2131231872;

  public static int resourceId2131231941 = 2131231941;

  public static int resourceId2131231998 = 2131231998;

  public static int resourceId2131232053 = 2131232053;

  public static int resourceId2131232143 = 2131232143;

  /**
   * 2131230725 is the smallest literal in this block. Together with the largest, 2131232200, the
   * numeric fields span 1475 values, and they are spread across the file in no numeric order.
   */
  public static int resourceId2131230725 = 2131230725;

  public static int resourceId2131230944 = 2131230944;

  public static int resourceId2131231047 = 2131231047;

  public static int resourceId2131231107 = 2131231107;

  public static int resourceId2131231168 = 2131231168;

  public static int resourceId2131231263 = 2131231263;

  public static int resourceId2131231388 = 2131231388;

  public static int resourceId2131231605 = 2131231605;

  public static int resourceId2131231702 = 2131231702;

  public static int resourceId2131231760 = 2131231760;

  public static int resourceId2131231816 = 2131231816;

  public static int resourceId2131231873 = 2131231873;

  public static int resourceId2131231942 = 2131231942;

  public static int resourceId2131231999 = 2131231999;

  public static int resourceId2131232054 = 2131232054;

  public static int resourceId2131232144 = 2131232144;

  public static int resourceId2131230787 = 2131230787;

  public static int resourceId2131230945 = 2131230945;

  public static int resourceId2131231048 = 2131231048;

  public static int resourceId2131231108 = 2131231108;

  public static int resourceId2131231169 = 2131231169;

  public static int resourceId2131231265 = 2131231265;

  public static int resourceId2131231390 = 2131231390;

  public static int resourceId2131231608 = 2131231608;

  public static int resourceId2131231703 = 2131231703;

  public static int resourceId2131231761 = 2131231761;

  public static int resourceId2131231817 = 2131231817;

  public static int resourceId2131231874 = 2131231874;

  public static int resourceId2131231943 = 2131231943;

  public static int resourceId2131232000 = 2131232000;

  public static int resourceId2131232055 = 2131232055;

  public static int resourceId2131232145 = 2131232145;

  public static int resourceId2131230788 = 2131230788;

  public static int resourceId2131230946 = 2131230946;

  public static int resourceId2131231049 = 2131231049;

  public static int resourceId2131231109 = 2131231109;

  public static int resourceId2131231171 = 2131231171;

  public static int resourceId2131231266 = 2131231266;

  public static int resourceId2131231391 = 2131231391;

  public static int resourceId2131231613 = 2131231613;

  public static int resourceId2131231704 = 2131231704;

  public static int resourceId2131231762 = 2131231762;

  public static int resourceId2131231818 = 2131231818;

  public static int resourceId2131231875 = 2131231875;

  public static int resourceId2131231944 = 2131231944;

  public static int resourceId2131232001 = 2131232001;

  public static int resourceId2131232056 = 2131232056;

  public static int resourceId2131232146 = 2131232146;

  public static int resourceId2131230790 = 2131230790;

  public static int resourceId2131230947 = 2131230947;

  public static int resourceId2131231050 = 2131231050;

  public static int resourceId2131231110 = 2131231110;

  public static int resourceId2131231172 = 2131231172;

  public static int resourceId2131231267 = 2131231267;

  public static int resourceId2131231392 = 2131231392;

  public static int resourceId2131231617 = 2131231617;

  public static int resourceId2131231705 = 2131231705;

  public static int resourceId2131231763 = 2131231763;

  public static int resourceId2131231819 = 2131231819;

  public static int resourceId2131231876 = 2131231876;

  public static int resourceId2131231945 = 2131231945;

  public static int resourceId2131232002 = 2131232002;

  public static int resourceId2131232057 = 2131232057;

  public static int resourceId2131232147 = 2131232147;

  public static int resourceId2131230796 = 2131230796;

  public static int resourceId2131230948 = 2131230948;

  public static int resourceId2131231051 = 2131231051;

  public static int resourceId2131231111 = 2131231111;

  public static int resourceId2131231173 = 2131231173;

  public static int resourceId2131231268 = 2131231268;

  public static int resourceId2131231393 = 2131231393;

  public static int resourceId2131231619 = 2131231619;

  public static int resourceId2131231706 = 2131231706;

  public static int resourceId2131231764 = 2131231764;

  public static int resourceId2131231820 = 2131231820;

  public static int resourceId2131231877 = 2131231877;

  public static int resourceId2131231946 = 2131231946;

  public static int resourceId2131232003 = 2131232003;

  public static int resourceId2131232058 = 2131232058;

  public static int resourceId2131232148 = 2131232148;

  /**
   * Every field here is public, so any class can name it. Removing or renaming one breaks each
   * class that refers to it at compile time. A class compiled earlier against the old name fails
   * at run time with NoSuchFieldError instead.
   */
  public static int resourceId2131230797 = 2131230797;

  public static int resourceId2131230949 = 2131230949;

  public static int resourceId2131231052 = 2131231052;

  public static int resourceId2131231112 = 2131231112;

  public static int resourceId2131231176 = 2131231176;

  public static int resourceId2131231269 = 2131231269;

  public static int resourceId2131231395 = 2131231395;

  public static int resourceId2131231628 = 2131231628;

  public static int resourceId2131231707 = 2131231707;

  public static int resourceId2131231765 = 2131231765;

  public static int resourceId2131231821 = 2131231821;

  public static int resourceId2131231879 = 2131231879;

  public static int resourceId2131231947 = 2131231947;

  public static int resourceId2131232004 = 2131232004;

  public static int resourceId2131232059 = 2131232059;

  public static int resourceId2131232149 = 2131232149;

  public static int resourceId2131230801 = 2131230801;

  public static int resourceId2131230950 = 2131230950;

  public static int resourceId2131231053 = 2131231053;

  public static int resourceId2131231113 = 2131231113;

  public static int resourceId2131231177 = 2131231177;

  public static int resourceId2131231270 = 2131231270;

  public static int resourceId2131231396 = 2131231396;

  public static int resourceId2131231629 = 2131231629;

  public static int resourceId2131231708 = 2131231708;

  public static int resourceId2131231766 = 2131231766;

  public static int resourceId2131231822 = 2131231822;

  public static int resourceId2131231880 = 2131231880;

  public static int resourceId2131231948 = 2131231948;

  public static int resourceId2131232005 = 2131232005;

  public static int resourceId2131232060 = 2131232060;

  public static int resourceId2131232150 = 2131232150;

  public static int resourceId2131230808 = 2131230808;

  public static int resourceId2131230951 = 2131230951;

  public static int resourceId2131231054 = 2131231054;

  public static int resourceId2131231114 = 2131231114;

  public static int resourceId2131231178 = 2131231178;

  public static int resourceId2131231273 = 2131231273;

  public static int resourceId2131231397 = 2131231397;

  public static int resourceId2131231630 = 2131231630;

  public static int resourceId2131231709 = 2131231709;

  public static int resourceId2131231767 = 2131231767;

  public static int resourceId2131231823 = 2131231823;

  public static int resourceId2131231881 = 2131231881;

  public static int resourceId2131231949 = 2131231949;

  public static int resourceId2131232006 = 2131232006;

  public static int resourceId2131232061 = 2131232061;

  public static int resourceId2131232151 = 2131232151;

  public static int resourceId2131230810 = 2131230810;

  public static int resourceId2131230952 = 2131230952;

  public static int resourceId2131231055 = 2131231055;

  public static int resourceId2131231115 = 2131231115;

  public static int resourceId2131231180 = 2131231180;

  public static int resourceId2131231274 = 2131231274;

  public static int resourceId2131231401 = 2131231401;

  public static int resourceId2131231631 = 2131231631;

  public static int resourceId2131231710 = 2131231710;

  public static int resourceId2131231768 = 2131231768;

  public static int resourceId2131231824 = 2131231824;

  public static int resourceId2131231882 = 2131231882;

  public static int resourceId2131231950 = 2131231950;

  public static int resourceId2131232007 = 2131232007;

  public static int resourceId2131232062 = 2131232062;

  public static int resourceId2131232152 = 2131232152;

  public static int resourceId2131230820 = 2131230820;

  public static int resourceId2131230953 = 2131230953;

  public static int resourceId2131231056 = 2131231056;

  public static int resourceId2131231116 = 2131231116;

  public static int resourceId2131231185 = 2131231185;

  public static int resourceId2131231275 = 2131231275;

  public static int resourceId2131231402 = 2131231402;

  public static int resourceId2131231632 = 2131231632;

  public static int resourceId2131231711 = 2131231711;

  public static int resourceId2131231769 = 2131231769;

  public static int resourceId2131231825 = 2131231825;

  public static int resourceId2131231883 = 2131231883;

  public static int resourceId2131231951 = 2131231951;

  public static int resourceId2131232008 = 2131232008;

  public static int resourceId2131232063 = 2131232063;

  public static int resourceId2131232153 = 2131232153;

  public static int resourceId2131230821 = 2131230821;

  public static int resourceId2131230954 = 2131230954;

  public static int resourceId2131231057 = 2131231057;

  public static int resourceId2131231117 = 2131231117;

  public static int resourceId2131231186 = 2131231186;

  public static int resourceId2131231277 = 2131231277;

  public static int resourceId2131231403 = 2131231403;

  public static int resourceId2131231633 = 2131231633;

  public static int resourceId2131231712 = 2131231712;

  public static int resourceId2131231770 = 2131231770;

  public static int resourceId2131231826 = 2131231826;

  public static int resourceId2131231884 = 2131231884;

  public static int resourceId2131231952 = 2131231952;

  public static int resourceId2131232009 = 2131232009;

  public static int resourceId2131232064 = 2131232064;

  public static int resourceId2131232154 = 2131232154;

  public static int resourceId2131230823 = 2131230823;

  public static int resourceId2131230957 = 2131230957;

  public static int resourceId2131231058 = 2131231058;

  public static int resourceId2131231118 = 2131231118;

  public static int resourceId2131231189 = 2131231189;

  public static int resourceId2131231278 = 2131231278;

  public static int resourceId2131231404 = 2131231404;

  public static int resourceId2131231634 = 2131231634;

  public static int resourceId2131231713 = 2131231713;

  public static int resourceId2131231771 = 2131231771;

  public static int resourceId2131231827 = 2131231827;

  public static int resourceId2131231885 = 2131231885;

  public static int resourceId2131231953 = 2131231953;

  public static int resourceId2131232010 = 2131232010;

  public static int resourceId2131232065 = 2131232065;

  public static int resourceId2131232155 = 2131232155;

  public static int resourceId2131230824 = 2131230824;

  public static int resourceId2131230958 = 2131230958;

  public static int resourceId2131231059 = 2131231059;

  public static int resourceId2131231119 = 2131231119;

  public static int resourceId2131231190 = 2131231190;

  public static int resourceId2131231279 = 2131231279;

  public static int resourceId2131231412 = 2131231412;

  public static int resourceId2131231635 = 2131231635;

  public static int resourceId2131231714 = 2131231714;

  public static int resourceId2131231772 = 2131231772;

  public static int resourceId2131231828 = 2131231828;

  public static int resourceId2131231886 = 2131231886;

  public static int resourceId2131231954 = 2131231954;

  public static int resourceId2131232011 = 2131232011;

  public static int resourceId2131232067 = 2131232067;

  public static int resourceId2131232156 = 2131232156;

  public static int resourceId2131230833 = 2131230833;

  public static int resourceId2131230959 = 2131230959;

  public static int resourceId2131231060 = 2131231060;

  public static int resourceId2131231120 = 2131231120;

  public static int resourceId2131231192 = 2131231192;

  public static int resourceId2131231281 = 2131231281;

  public static int resourceId2131231416 = 2131231416;

  public static int resourceId2131231636 = 2131231636;

  public static int resourceId2131231715 = 2131231715;

  public static int resourceId2131231773 = 2131231773;

  public static int resourceId2131231829 = 2131231829;

  public static int resourceId2131231887 = 2131231887;

  public static int resourceId2131231955 = 2131231955;

  public static int resourceId2131232012 = 2131232012;

  public static int resourceId2131232068 = 2131232068;

  public static int resourceId2131232157 = 2131232157;

  public static int resourceId2131230834 = 2131230834;

  public static int resourceId2131230960 = 2131230960;

  public static int resourceId2131231061 = 2131231061;

  public static int resourceId2131231121 = 2131231121;

  public static int resourceId2131231197 = 2131231197;

  public static int resourceId2131231284 = 2131231284;

  public static int resourceId2131231442 = 2131231442;

  public static int resourceId2131231637 = 2131231637;

  public static int resourceId2131231716 = 2131231716;

  public static int resourceId2131231774 = 2131231774;

  public static int resourceId2131231830 = 2131231830;

  public static int resourceId2131231888 = 2131231888;

  public static int resourceId2131231956 = 2131231956;

  public static int resourceId2131232013 = 2131232013;

  public static int resourceId2131232069 = 2131232069;

  public static int resourceId2131232158 = 2131232158;

  public static int resourceId2131230835 = 2131230835;

  public static int resourceId2131230961 = 2131230961;

  public static int resourceId2131231062 = 2131231062;

  public static int resourceId2131231122 = 2131231122;

  public static int resourceId2131231199 = 2131231199;

  public static int resourceId2131231286 = 2131231286;

  public static int resourceId2131231454 = 2131231454;

  public static int resourceId2131231638 = 2131231638;

  public static int resourceId2131231717 = 2131231717;

  public static int resourceId2131231775 = 2131231775;

  public static int resourceId2131231831 = 2131231831;

  public static int resourceId2131231889 = 2131231889;

  public static int resourceId2131231957 = 2131231957;

  public static int resourceId2131232014 = 2131232014;

  public static int resourceId2131232070 = 2131232070;

  public static int resourceId2131232159 = 2131232159;

  public static int resourceId2131230836 = 2131230836;

  public static int resourceId2131230962 = 2131230962;

  public static int resourceId2131231063 = 2131231063;

  public static int resourceId2131231123 = 2131231123;

  public static int resourceId2131231200 = 2131231200;

  public static int resourceId2131231296 = 2131231296;

  public static int resourceId2131231489 = 2131231489;

  public static int resourceId2131231654 = 2131231654;

  public static int resourceId2131231719 = 2131231719;

  public static int resourceId2131231776 = 2131231776;

  public static int resourceId2131231832 = 2131231832;

  public static int resourceId2131231890 = 2131231890;

  public static int resourceId2131231958 = 2131231958;

  public static int resourceId2131232015 = 2131232015;

  public static int resourceId2131232071 = 2131232071;

  public static int resourceId2131232160 = 2131232160;

  public static int resourceId2131230837 = 2131230837;

  public static int resourceId2131230963 = 2131230963;

  public static int resourceId2131231064 = 2131231064;

  public static int resourceId2131231124 = 2131231124;

  /**
   * Two fields that hold nearby numbers are not linked in any way. No field is computed from a
   * neighbour, and none is kept in step with one.
   */
  public static int resourceId2131231201 = 2131231201;

  public static int resourceId2131231297 = 2131231297;

  public static int resourceId2131231493 = 2131231493;

  public static int resourceId2131231665 = 2131231665;

  public static int resourceId2131231721 = 2131231721;

  public static int resourceId2131231777 = 2131231777;

  public static int resourceId2131231833 = 2131231833;

  public static int resourceId2131231891 = 2131231891;

  public static int resourceId2131231959 = 2131231959;

  public static int resourceId2131232016 = 2131232016;

  public static int resourceId2131232072 = 2131232072;

  public static int resourceId2131232161 = 2131232161;

  public static int resourceId2131230850 = 2131230850;

  public static int resourceId2131230964 = 2131230964;

  public static int resourceId2131231065 = 2131231065;

  public static int resourceId2131231125 = 2131231125;

  public static int resourceId2131231203 = 2131231203;

  public static int resourceId2131231298 = 2131231298;

  public static int resourceId2131231494 = 2131231494;

  public static int resourceId2131231666 = 2131231666;

  public static int resourceId2131231722 = 2131231722;

  public static int resourceId2131231778 = 2131231778;

  public static int resourceId2131231834 = 2131231834;

  public static int resourceId2131231893 = 2131231893;

  public static int resourceId2131231960 = 2131231960;

  public static int resourceId2131232017 = 2131232017;

  public static int resourceId2131232073 = 2131232073;

  public static int resourceId2131232162 = 2131232162;

  public static int resourceId2131230851 = 2131230851;

  public static int resourceId2131230965 = 2131230965;

  public static int resourceId2131231066 = 2131231066;

  public static int resourceId2131231126 = 2131231126;

  public static int resourceId2131231204 = 2131231204;

  public static int resourceId2131231299 = 2131231299;

  public static int resourceId2131231495 = 2131231495;

  public static int resourceId2131231667 = 2131231667;

  public static int resourceId2131231723 = 2131231723;

  public static int resourceId2131231779 = 2131231779;

  public static int resourceId2131231835 = 2131231835;

  public static int resourceId2131231894 = 2131231894;

  public static int resourceId2131231961 = 2131231961;

  public static int resourceId2131232018 = 2131232018;

  public static int resourceId2131232074 = 2131232074;

  public static int resourceId2131232163 = 2131232163;

  public static int resourceId2131230852 = 2131230852;

  public static int resourceId2131230966 = 2131230966;

  public static int resourceId2131231067 = 2131231067;

  public static int resourceId2131231127 = 2131231127;

  public static int resourceId2131231205 = 2131231205;

  public static int resourceId2131231300 = 2131231300;

  public static int resourceId2131231499 = 2131231499;

  public static int resourceId2131231668 = 2131231668;

  public static int resourceId2131231725 = 2131231725;

  public static int resourceId2131231781 = 2131231781;

  public static int resourceId2131231836 = 2131231836;

  public static int resourceId2131231895 = 2131231895;

  public static int resourceId2131231962 = 2131231962;

  public static int resourceId2131232019 = 2131232019;

  public static int resourceId2131232075 = 2131232075;

  public static int resourceId2131232164 = 2131232164;

  public static int resourceId2131230853 = 2131230853;

  public static int resourceId2131230967 = 2131230967;

  public static int resourceId2131231068 = 2131231068;

  public static int resourceId2131231128 = 2131231128;

  public static int resourceId2131231206 = 2131231206;

  public static int resourceId2131231305 = 2131231305;

  public static int resourceId2131231500 = 2131231500;

  public static int resourceId2131231669 = 2131231669;

  public static int resourceId2131231726 = 2131231726;

  public static int resourceId2131231783 = 2131231783;

  public static int resourceId2131231837 = 2131231837;

  public static int resourceId2131231896 = 2131231896;

  public static int resourceId2131231963 = 2131231963;

  public static int resourceId2131232020 = 2131232020;

  public static int resourceId2131232076 = 2131232076;

  public static int resourceId2131232165 = 2131232165;

  public static int resourceId2131230854 = 2131230854;

  public static int resourceId2131230968 = 2131230968;

  public static int resourceId2131231069 = 2131231069;

  public static int resourceId2131231129 = 2131231129;

  public static int resourceId2131231207 = 2131231207;

  public static int resourceId2131231306 = 2131231306;

  public static int resourceId2131231501 = 2131231501;

  public static int resourceId2131231670 = 2131231670;

  public static int resourceId2131231727 = 2131231727;

  public static int resourceId2131231784 = 2131231784;

  public static int resourceId2131231838 = 2131231838;

  public static int resourceId2131231897 = 2131231897;

  public static int resourceId2131231964 = 2131231964;

  public static int resourceId2131232022 = 2131232022;

  public static int resourceId2131232077 = 2131232077;

  public static int resourceId2131232166 = 2131232166;

  public static int resourceId2131230855 = 2131230855;

  public static int resourceId2131230969 = 2131230969;

  public static int resourceId2131231070 = 2131231070;

  public static int resourceId2131231130 = 2131231130;

  public static int resourceId2131231208 = 2131231208;

  public static int resourceId2131231307 = 2131231307;

  public static int resourceId2131231502 = 2131231502;

  public static int resourceId2131231671 = 2131231671;

  public static int resourceId2131231728 = 2131231728;

  public static int resourceId2131231785 = 2131231785;

  public static int resourceId2131231840 = 2131231840;

  public static int resourceId2131231898 = 2131231898;

  public static int resourceId2131231965 = 2131231965;

  public static int resourceId2131232023 = 2131232023;

  public static int resourceId2131232078 = 2131232078;

  public static int resourceId2131232167 = 2131232167;

  public static int resourceId2131230866 = 2131230866;

  public static int resourceId2131230970 = 2131230970;

  public static int resourceId2131231071 = 2131231071;

  public static int resourceId2131231131 = 2131231131;

  public static int resourceId2131231213 = 2131231213;

  public static int resourceId2131231312 = 2131231312;

  public static int resourceId2131231503 = 2131231503;

  public static int resourceId2131231672 = 2131231672;

  public static int resourceId2131231729 = 2131231729;

  public static int resourceId2131231786 = 2131231786;

  public static int resourceId2131231841 = 2131231841;

  public static int resourceId2131231899 = 2131231899;

  public static int resourceId2131231966 = 2131231966;

  public static int resourceId2131232024 = 2131232024;

  public static int resourceId2131232079 = 2131232079;

  public static int resourceId2131232168 = 2131232168;

  public static int resourceId2131230873 = 2131230873;

  public static int resourceId2131230971 = 2131230971;

  public static int resourceId2131231072 = 2131231072;

  public static int resourceId2131231132 = 2131231132;

  public static int resourceId2131231214 = 2131231214;

  public static int resourceId2131231313 = 2131231313;

  public static int resourceId2131231504 = 2131231504;

  public static int resourceId2131231673 = 2131231673;

  public static int resourceId2131231730 = 2131231730;

  public static int resourceId2131231787 = 2131231787;

  public static int resourceId2131231842 = 2131231842;

  public static int resourceId2131231900 = 2131231900;

  public static int resourceId2131231967 = 2131231967;

  public static int resourceId2131232025 = 2131232025;

  public static int resourceId2131232080 = 2131232080;

  /**
   * This is the last plain literal. The R.id block below works differently: its values come from
   * the generated resource class at initialisation time, not from numbers written in this file.
   */
  public static int resourceId2131232169 = 2131232169;

  /**
   * From here on, each initialiser reads an R.id entry while this class is being initialised and
   * copies that int into the field. A later write to detailBadge leaves R.id.detailBadge
   * unchanged, and only the field keeps the new value.
   */
  public static int detailBadge = R.id.detailBadge;

  /**
   * The detail fields take their names one-for-one from R.id. Renaming the id in the resources
   * breaks compilation at the matching line here until that line is updated.
   */
  public static int detailFooter = R.id.detailFooter;

  public static int detailSubtitle = R.id.detailSubtitle;

  public static int detailText = R.id.detailText;

  public static int detailTitle = R.id.detailTitle;

  /**
   * With a static import of this class, a short name such as image, label or text is hidden inside
   * any method that declares a local variable or parameter of the same name. The code then reads
   * the local, not this field.
   */
  public static int image = R.id.image;

  /**
   * The info fields and the detail fields read different R.id entries. Whether any of them end up
   * holding the same number is decided when the resources are built, not by this class.
   */
  public static int infoDetail = R.id.infoDetail;

  public static int infoFooter = R.id.infoFooter;

  public static int infoSubtitle = R.id.infoSubtitle;

  public static int infoTitle = R.id.infoTitle;

  public static int label = R.id.label;

  /**
   * text and the other short fields above hold whatever R.id.text held at initialisation. They can
   * be passed straight to an API that takes an int view id, such as findViewById.
   */
  public static int text = R.id.text;
  /**
   * The moon-screen fields use the same snake_case spellings as their R.id entries. The lightning
   * and macro fields below use camelCase, so a rename has to search for both styles in this class.
   */
  public static int layout_moon = R.id.layout_moon;
  public static int toolbar_moon = R.id.toolbar_moon;
  public static int tabLayout_moon = R.id.tabLayout_moon;
  /**
   * textView_camera and textCamera further down read two different R.id entries. Code that looks
   * up one view through one field never reaches the view behind the other.
   */
  public static int textView_camera = R.id.textView_camera;
  public static int textView_lens = R.id.textView_lens;
  public static int imageView_compass = R.id.imageView_compass;
  public static int imageView_compass_mode = R.id.imageView_compass_mode;
  /**
   * imageView_date_picker_toggle is a separate id from datePickerButton below. The two fields copy
   * different R.id entries, and changing one leaves the other as it was.
   */
  public static int imageView_date_picker_toggle = R.id.imageView_date_picker_toggle;
  public static int imageView_day_chart = R.id.imageView_day_chart;
  public static int imageView_event_icon = R.id.imageView_event_icon;
  public static int imageView_moon_phase = R.id.imageView_moon_phase;
  public static int imageView_now = R.id.imageView_now;
  public static int imageView_time_marker = R.id.imageView_time_marker;
  public static int listView_events = R.id.listView_events;
  /**
   * next_day and previous_day take their R.id entries of the same names. nextDayButton and
   * previousDayButton read other entries, so these are four separate ids, not two names for the
   * same pair.
   */
  public static int next_day = R.id.next_day;
  public static int previous_day = R.id.previous_day;
  public static int textView_age = R.id.textView_age;
  public static int textView_altitude = R.id.textView_altitude;
  public static int textView_compass_info = R.id.textView_compass_info;
  public static int textView_date = R.id.textView_date;
  public static int textView_event_detail = R.id.textView_event_detail;
  public static int textView_event_primary = R.id.textView_event_primary;
  public static int textView_event_secondary = R.id.textView_event_secondary;
  public static int textView_event_time = R.id.textView_event_time;
  public static int textView_illumination = R.id.textView_illumination;
  /**
   * The period fields come as label and value pairs for a start and an end: four separate R.id
   * entries, each needed for its own view.
   */
  public static int textView_period_end_label = R.id.textView_period_end_label;
  public static int textView_period_end_value = R.id.textView_period_end_value;
  public static int textView_period_start_label = R.id.textView_period_start_label;
  public static int textView_period_start_value = R.id.textView_period_start_value;
  public static int textView_phase_name = R.id.textView_phase_name;

  /**
   * The compass block mixes two naming patterns. Most fields copy an R.id entry of the same name,
   * but three take their value from an entry with a different name.
   */
  public static int compassImage = R.id.compassImage;
  public static int compassModeButton = R.id.compassModeButton;
  public static int compassText = R.id.compassText;
  /**
   * The Java name datePickerButton reads R.id.compassDateButton. When renaming the resource id,
   * search for compassDateButton, because searching for the field name will not find the resource
   * entry.
   */
  public static int datePickerButton = R.id.compassDateButton;
  public static int dateTimeText = R.id.dateTimeText;
  public static int dayImage = R.id.dayImage;
  public static int durationText = R.id.durationText;
  /**
   * The address, latitude and longitude fields each copy their own R.id entry. Code that reads the
   * three views needs all three fields, and a change to one id leaves the other two unaffected.
   */
  public static int editAddress = R.id.editAddress;
  public static int editLatitude = R.id.editLatitude;
  public static int editLongitude = R.id.editLongitude;
  public static int eventDetailText = R.id.eventDetailText;
  public static int eventLabelText = R.id.eventLabelText;
  public static int eventList = R.id.eventList;
  public static int eventSummaryText = R.id.eventSummaryText;
  public static int headerImage = R.id.headerImage;
  public static int imageGeocode = R.id.imageGeocode;
  public static int imageLocationMode = R.id.imageLocationMode;
  public static int leftEventText = R.id.leftEventText;
  public static int nextDayButton = R.id.nextDayButton;
  /**
   * nowButton copies R.id.compassNowButton, so the Java name and the resource name differ here
   * too. A rename of compassNowButton has to update this line.
   */
  public static int nowButton = R.id.compassNowButton;
  public static int previousDayButton = R.id.previousDayButton;
  public static int rightEventText = R.id.rightEventText;
  public static int shadowRatioText = R.id.shadowRatioText;
  public static int sunPositionText = R.id.sunPositionText;
  public static int textDialogCoordinates = R.id.textDialogCoordinates;
  public static int textLocation = R.id.textLocation;
  public static int timeImage = R.id.timeImage;
  public static int twilightText = R.id.twilightText;
  /**
   * datePicker reads R.id.compassDatePicker, which is a different entry from
   * R.id.compassDateButton behind datePickerButton. The two names are close, but the fields hold
   * separate ids.
   */
  public static int datePicker = R.id.compassDatePicker;
  /**
   * viewPager copies R.id.viewPager under the same name, so the usual one-for-one rename rule
   * applies.
   */
  public static int viewPager = R.id.viewPager;
  /**
   * final alone does not let actionHelp serve as a case label. The initialiser R.id.actionHelp
   * must itself be a compile-time constant. If it is, actionHelp becomes a constant variable:
   * reading it does not start this class's initialisation, and the number is fixed when the
   * reading class is compiled.
   */
  public static final int actionHelp = R.id.actionHelp;
  /**
   * actionShare follows the same rule as actionHelp. Once it is a constant variable, other classes
   * keep the number they compiled against, so after the id changes those classes must be rebuilt
   * to see the new value.
   */
  public static final int actionShare = R.id.actionShare;
  /**
   * layoutLightning and layoutMacro read two separate R.id entries, and so do toolbarLightning and
   * toolbarMacro below, so each screen gets its own ids for its root layout and its toolbar.
   */
  public static int layoutLightning = R.id.layoutLightning;
  public static int layoutMacro = R.id.layoutMacro;
  /**
   * tabLayout has no screen suffix and reads R.id.tabLayout. It is separate from tabLayout_moon,
   * which reads its own entry.
   */
  public static int tabLayout = R.id.tabLayout;
  /**
   * textCamera and textLens copy their R.id entries under matching names. They are separate from
   * textView_camera and textView_lens in the moon group.
   */
  public static int textCamera = R.id.textCamera;
  public static int textLens = R.id.textLens;
  public static int toolbarLightning = R.id.toolbarLightning;
  public static int toolbarMacro = R.id.toolbarMacro;
  /**
   * actionExport and actionImport are not final, so they cannot be case labels. A menu handler has
   * to test them with == in an if/else chain, reading the current field values.
   */
  public static int actionExport = R.id.actionExport;
  public static int actionImport = R.id.actionImport;
  /**
   * The add, delete, edit and search camera buttons each copy their own R.id entry. The four
   * fields stay separate even though their names follow one pattern.
   */
  public static int addCameraButton = R.id.addCameraButton;
  /**
   * camerasList and searchResultsList further down read different R.id entries, so each one
   * identifies its own view.
   */
  public static int camerasList = R.id.camerasList;
  public static int companyNameText = R.id.companyNameText;
  public static int cropFactorText = R.id.cropFactorText;
  public static int deleteCameraButton = R.id.deleteCameraButton;
  public static int editCameraButton = R.id.editCameraButton;
  public static int firstSettingText = R.id.firstSettingText;
  public static int isoRangeText = R.id.isoRangeText;
  /**
   * itemIcon, itemSubtitleText and itemTitleText are three ids that go together. Code that fills
   * in one item row needs all three fields.
   */
  public static int itemIcon = R.id.itemIcon;
  public static int itemSubtitleText = R.id.itemSubtitleText;
  public static int itemTitleText = R.id.itemTitleText;
  public static int modelNameText = R.id.modelNameText;
  public static int pixelPitchText = R.id.pixelPitchText;
  /**
   * resolutionLayout and resolutionText are two ids, one for each of two views, each copied from
   * its own R.id entry.
   */
  public static int resolutionLayout = R.id.resolutionLayout;
  public static int resolutionText = R.id.resolutionText;
  public static int rootLayout = R.id.rootLayout;
  public static int searchCameraButton = R.id.searchCameraButton;
  public static int searchEdit = R.id.searchEdit;
  public static int searchResultsList = R.id.searchResultsList;
  /**
   * The first, second and third setting fields each read their own R.id entry. Adding a fourth
   * would need a new field here as well as the new resource entry.
   */
  public static int secondSettingText = R.id.secondSettingText;
  public static int secondUnitCheckBox = R.id.secondUnitCheckBox;
  public static int sensorSizeText = R.id.sensorSizeText;
  public static int shutterSpeedRangeText = R.id.shutterSpeedRangeText;
  public static int stepIconImage = R.id.stepIconImage;
  public static int stopsText = R.id.stopsText;
  /**
   * teleconverterSwitch and teleconverterValueEdit copy two separate R.id entries. Changing one id
   * leaves the other as it is.
   */
  public static int teleconverterSwitch = R.id.teleconverterSwitch;
  public static int teleconverterValueEdit = R.id.teleconverterValueEdit;
  public static int thirdSettingText = R.id.thirdSettingText;
  /**
   * toolbar reads R.id.toolbar, which is a separate entry from toolbarLightning, toolbarMacro and
   * toolbar_moon, so code that needs a particular toolbar must pick the field that matches it.
   */
  public static int toolbar = R.id.toolbar;
  /**
   * typeText is the last field, and its initialiser is the last one to run during class
   * initialisation. Because no initialiser reads another field of this class, the order changes
   * none of the values.
   */
  public static int typeText = R.id.typeText;
}
