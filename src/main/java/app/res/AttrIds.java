/*
 * Holds one int ID per 'attr' resource in mutable public static fields, grouped by name into
 * Upper, Lower and Alt series. The class is abstract and has no methods, so it is only read by
 * field name. The fields are not final, so they are not compile-time constants and cannot serve as
 * switch case labels. As initialized, no two values are equal, every Lower value is below every
 * Upper value, and every Upper value is below every Alt value.
 */
package app.res;

/**
 *   ID list for the resources of the type 'attr'
 */

public abstract class AttrIds {

    /**
     * Upper values rise strictly from A to Z in uneven steps, such as 3 from A to B and 56 from O
     * to P.
     */
    public static int attrUpperA = 2130903851;
    public static int attrUpperB = 2130903854;
    public static int attrUpperC = 2130903855;
    public static int attrUpperD = 2130903857;
    public static int attrUpperE = 2130903859;
    public static int attrUpperF = 2130903860;
    public static int attrUpperG = 2130903861;
    public static int attrUpperH = 2130903865;
    public static int attrUpperI = 2130903866;
    public static int attrUpperJ = 2130903867;
    public static int attrUpperK = 2130903869;
    public static int attrUpperL = 2130903872;
    public static int attrUpperM = 2130903873;
    public static int attrUpperN = 2130903889;
    public static int attrUpperO = 2130903892;

    public static int attrUpperP = 2130903948;


    public static int attrUpperQ = 2130904024;
    public static int attrUpperR = 2130904029;
    public static int attrUpperS = 2130904030;
    public static int attrUpperT = 2130904031;
    public static int attrUpperU = 2130904048;
    public static int attrUpperV = 2130904049;
    public static int attrUpperW = 2130904051;
    public static int attrUpperX = 2130904052;
    public static int attrUpperY = 2130904053;
    public static int attrUpperZ = 2130904054;
    /**
     * Lower and Alt fields are declared in pairs, but their values are unrelated: attrLowerA is
     * 2130903095 and attrAlt0 is 2130904078, 983 apart. Alt ends at 8, so Lower J to Z have no
     * partner.
     */
    public static int attrLowerA = 2130903095;
    public static int attrAlt0 = 2130904078;

    public static int attrLowerB = 2130903112;
    public static int attrAlt1 = 2130904105;

    public static int attrLowerC = 2130903145;
    public static int attrAlt2 = 2130904119;

    public static int attrLowerD = 2130903180;
    public static int attrAlt3 = 2130904137;

    public static int attrLowerE = 2130903223;
    public static int attrAlt4 = 2130904150;

    public static int attrLowerF = 2130903253;
    public static int attrAlt5 = 2130904161;

    public static int attrLowerG = 2130903281;
    public static int attrAlt6 = 2130904164;

    public static int attrLowerH = 2130903291;
    public static int attrAlt7 = 2130904209;

    public static int attrLowerI = 2130903292;
    public static int attrAlt8 = 2130904214;

    public static int attrLowerJ = 2130903294;

    public static int attrLowerK = 2130903300;

    public static int attrLowerL = 2130903314;

    public static int attrLowerM = 2130903324;

    public static int attrLowerN = 2130903331;

    public static int attrLowerO = 2130903341;

    public static int attrLowerP = 2130903464;

    public static int attrLowerQ = 2130903466;

    public static int attrLowerR = 2130903467;

    public static int attrLowerS = 2130903468;

    public static int attrLowerT = 2130903628;

    public static int attrLowerU = 2130903629;

    public static int attrLowerV = 2130903780;

    public static int attrLowerW = 2130903781;

    public static int attrLowerX = 2130903794;

    public static int attrLowerY = 2130903802;

    /**
     * attrLowerZ, 2130903816, is the highest Lower value and sits 35 below attrUpperA.
     */
    public static int attrLowerZ = 2130903816;

}
