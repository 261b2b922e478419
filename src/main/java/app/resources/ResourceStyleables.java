/*
 * Declares named int scalars and int arrays that other code reads by name; nothing here runs
 * beyond static initialization. The scalars are constant variables, so javac copies their values
 * into each class that uses them, and a changed value only reaches those callers once they are
 * recompiled. The arrays are built when the class initializes and are read through the field at
 * run time; final fixes only the reference, so their elements stay writable and any write is seen
 * by every reader. The scalars range from 0 to 126, and whenever one is used as a position in one
 * of these arrays it must be below that array's length.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices of attributes within them.
 */
public final class ResourceStyleables {
    /**
     * Many scalars share a value: resourceIdA0, resourceIdB2, resourceIdG_upper, resourceIdN3 and
     * resourceIdP0 are all 0, among others. A value read back at run time therefore cannot tell
     * which name supplied it, and renumbering one name never moves another.
     */
    public static final int resourceIdA0 = 0;
    /**
     * The names ending in 1, from resourceIdA1 to resourceIdV1, count up from 1 to 22 with no
     * gaps, one per letter in declaration order.
     */
    public static final int resourceIdA1 = 1;
    /**
     * resourceIdA3 through resourceIdL3 take the twelve consecutive values 18 to 29. resourceIdM3
     * does not exist and resourceIdN3 drops back to 0, so declaration order gives no ordering of
     * values to rely on.
     */
    public static final int resourceIdA3 = 18;
    public static final int resourceIdA_upper = 9;
    public static final int resourceIdB0 = 1;
    public static final int resourceIdB1 = 2;
    public static final int resourceIdB2 = 0;
    public static final int resourceIdB3 = 19;
    public static final int resourceIdB_upper = 11;
    /**
     * resourceIdC0 is 86, so as a position it needs an array of at least 87 elements. Among the
     * arrays below only styleableAttrsz0, with 127, is that long; reading any shorter one at 86
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int resourceIdC0 = 86;
    public static final int resourceIdC1 = 3;
    public static final int resourceIdC2 = 1;
    public static final int resourceIdC3 = 20;
    public static final int resourceIdC_upper = 12;
    /**
     * resourceIdD0 to resourceIdN0 run from 116 to 126 in steps of one. 126 is the last valid
     * position of the 127-element styleableAttrsz0, whose positions are 0 to 126, so one more step
     * would fall outside every array here.
     */
    public static final int resourceIdD0 = 116;
    public static final int resourceIdD1 = 4;
    public static final int resourceIdD2 = 2;
    public static final int resourceIdD3 = 21;
    public static final int resourceIdD_upper = 13;
    public static final int resourceIdE0 = 117;
    public static final int resourceIdE1 = 5;
    public static final int resourceIdE2 = 3;
    public static final int resourceIdE3 = 22;
    public static final int resourceIdF0 = 118;
    public static final int resourceIdF1 = 6;
    public static final int resourceIdF2 = 7;
    public static final int resourceIdF3 = 23;
    public static final int resourceIdG0 = 119;
    public static final int resourceIdG1 = 7;
    public static final int resourceIdG3 = 24;
    public static final int resourceIdG_upper = 0;
    public static final int resourceIdH0 = 120;
    public static final int resourceIdH1 = 8;
    public static final int resourceIdH3 = 25;
    public static final int resourceIdH_upper = 1;
    public static final int resourceIdI0 = 121;
    public static final int resourceIdI1 = 9;
    public static final int resourceIdI3 = 26;
    public static final int resourceIdI_upper = 2;
    public static final int resourceIdJ0 = 122;
    public static final int resourceIdJ1 = 10;
    public static final int resourceIdJ2 = 0;
    public static final int resourceIdJ3 = 27;
    public static final int resourceIdJ_upper = 5;
    public static final int resourceIdK0 = 123;
    public static final int resourceIdK1 = 11;
    public static final int resourceIdK2 = 1;
    public static final int resourceIdK3 = 28;
    public static final int resourceIdK_upper = 6;
    public static final int resourceIdL0 = 124;
    public static final int resourceIdL1 = 12;
    public static final int resourceIdL2 = 2;
    public static final int resourceIdL3 = 29;
    public static final int resourceIdL_upper = 7;
    public static final int resourceIdM0 = 125;
    public static final int resourceIdM1 = 13;
    public static final int resourceIdM2 = 3;
    /**
     * resourceIdM_upper repeats the 9 of resourceIdA_upper. The two are separate fields with equal
     * constant values, so a switch could not use both as case labels without a duplicate-label
     * compile error.
     */
    public static final int resourceIdM_upper = 9;
    public static final int resourceIdN0 = 126;
    public static final int resourceIdN1 = 14;
    public static final int resourceIdN2 = 4;
    public static final int resourceIdN3 = 0;
    public static final int resourceIdN_upper = 10;
    public static final int resourceIdO1 = 15;
    public static final int resourceIdO2 = 5;
    public static final int resourceIdO3 = 4;
    public static final int resourceIdP0 = 0;
    public static final int resourceIdP1 = 16;
    public static final int resourceIdP2 = 6;
    public static final int resourceIdQ1 = 17;
    public static final int resourceIdQ2 = 7;
    public static final int resourceIdQ3 = 0;
    public static final int resourceIdR1 = 18;
    public static final int resourceIdR2 = 8;
    public static final int resourceIdR3 = 1;
    public static final int resourceIdS0 = 0;
    public static final int resourceIdS1 = 19;
    public static final int resourceIdS2 = 9;
    public static final int resourceIdS3 = 2;
    public static final int resourceIdS_upper = 1;
    public static final int resourceIdT0 = 1;
    public static final int resourceIdT1 = 20;
    public static final int resourceIdT2 = 10;
    public static final int resourceIdT_upper = 2;
    public static final int resourceIdU0 = 2;
    public static final int resourceIdU1 = 21;
    public static final int resourceIdU2 = 11;
    public static final int resourceIdU3 = 0;
    public static final int resourceIdU_upper = 3;
    public static final int resourceIdV0 = 3;
    public static final int resourceIdV1 = 22;
    public static final int resourceIdV2 = 12;
    public static final int resourceIdV3 = 1;
    public static final int resourceIdw0 = 14;
    public static final int resourceIdW2 = 13;
    public static final int resourceIdW3 = 2;
    public static final int resourceIdW_upper = 0;
    public static final int resourceIdx0 = 17;
    /**
     * Java names are case-sensitive, so resourceIdX1 (1) and resourceIdx1 further down (5) are
     * unrelated fields. The same holds for resourceIdw0, resourceIdx0 and resourceIdy0 beside
     * their upper-case neighbours.
     */
    public static final int resourceIdX1 = 1;
    public static final int resourceIdx2 = 14;
    public static final int resourceIdx3 = 15;
    public static final int resourceIdX_upper = 1;
    public static final int resourceIdy0 = 18;
    public static final int resourceIdY1 = 5;
    public static final int resourceIdY2 = 0;
    public static final int resourceIdY_upper = 2;
    public static final int resourceIdz = 7;
    public static final int resourceIdZ1 = 7;
    public static final int resourceIdZ2 = 1;
    public static final int resourceIdZ_upper = 3;
    public static final int resourceIda2 = 8;
    public static final int resourceIda3 = 2;
    /**
     * The unsuffixed lower-case names from resourceIdb to resourceIds rise from 21 to 60 with
     * uneven gaps, for example 24 to 28 and 49 to 54. resourceIdu and resourceIdw later drop to 0.
     */
    public static final int resourceIdb = 21;
    public static final int resourceIdb0 = 0;
    public static final int resourceIdb3 = 3;
    public static final int resourceIdc = 22;
    public static final int resourceIdc0 = 1;
    public static final int resourceIdc2 = 1;
    public static final int resourceIdc3 = 10;
    public static final int resourceIdd = 23;
    public static final int resourceIdd0 = 2;
    public static final int resourceIdd2 = 4;
    public static final int resourceIdd3 = 11;
    public static final int resourceIde = 24;
    public static final int resourceIde0 = 3;
    public static final int resourceIde1 = 0;
    public static final int resourceIde3 = 12;
    public static final int resourceIdf = 28;
    public static final int resourceIdf0 = 4;
    public static final int resourceIdf1 = 1;
    public static final int resourceIdf3 = 13;
    public static final int resourceIdg = 30;
    public static final int resourceIdg0 = 5;
    public static final int resourceIdg1 = 2;
    public static final int resourceIdg2 = 0;
    public static final int resourceIdg3 = 14;
    public static final int resourceIdh = 32;
    public static final int resourceIdh0 = 6;
    public static final int resourceIdh1 = 3;
    public static final int resourceIdh2 = 1;
    public static final int resourceIdh3 = 15;
    public static final int resourceIdi = 34;
    public static final int resourceIdi1 = 4;
    public static final int resourceIdj = 38;
    public static final int resourceIdj0 = 1;
    public static final int resourceIdj1 = 5;
    public static final int resourceIdj2 = 0;
    public static final int resourceIdj3 = 0;
    public static final int resourceIdk = 39;
    public static final int resourceIdk0 = 2;
    public static final int resourceIdk1 = 6;
    public static final int resourceIdk2 = 1;
    public static final int resourceIdk3 = 2;
    public static final int resourceIdl = 40;
    public static final int resourceIdl0 = 3;
    public static final int resourceIdl1 = 7;
    public static final int resourceIdl2 = 2;
    public static final int resourceIdl3 = 3;
    public static final int resourceIdm = 42;
    public static final int resourceIdm0 = 4;
    public static final int resourceIdm1 = 8;
    public static final int resourceIdm2 = 3;
    public static final int resourceIdm3 = 4;
    public static final int resourceIdn = 45;
    public static final int resourceIdn0 = 5;
    public static final int resourceIdn2 = 4;
    public static final int resourceIdn3 = 5;
    public static final int resourceIdo = 49;
    public static final int resourceIdo0 = 6;
    public static final int resourceIdo2 = 5;
    public static final int resourceIdo3 = 6;
    public static final int resourceIdp = 54;
    public static final int resourceIdp0 = 7;
    public static final int resourceIdp1 = 0;
    public static final int resourceIdp2 = 6;
    public static final int resourceIdp3 = 7;
    public static final int resourceIdq = 55;
    public static final int resourceIdq0 = 8;
    public static final int resourceIdq1 = 1;
    public static final int resourceIdq2 = 7;
    public static final int resourceIdq3 = 8;
    public static final int resourceIdr = 57;
    public static final int resourceIdr0 = 9;
    public static final int resourceIdr2 = 8;
    public static final int resourceIdr3 = 9;
    public static final int resourceIds = 60;
    public static final int resourceIds0 = 10;
    public static final int resourceIds1 = 0;
    public static final int resourceIds2 = 9;
    public static final int resourceIds3 = 10;
    public static final int resourceIdt0 = 11;
    public static final int resourceIdt1 = 1;
    public static final int resourceIdt2 = 10;
    public static final int resourceIdt3 = 11;
    public static final int resourceIdu = 0;
    public static final int resourceIdu0 = 12;
    public static final int resourceIdu1 = 2;
    public static final int resourceIdu2 = 11;
    public static final int resourceIdu3 = 12;
    public static final int resourceIdv0 = 13;
    public static final int resourceIdv1 = 3;
    public static final int resourceIdv2 = 12;
    public static final int resourceIdv3 = 13;
    public static final int resourceIdw = 0;
    public static final int resourceIdw1 = 4;
    public static final int resourceIdw2 = 13;
    public static final int resourceIdw3 = 14;
    public static final int resourceIdx1 = 5;
    public static final int resourceIdy2 = 15;
    public static final int resourceIdy3 = 16;
    /**
     * resourceIdz1 is 0 while resourceIdZ1 is 7 and resourceIdz is also 7, so these names differ
     * by letter case or suffix alone and do not track one another.
     */
    public static final int resourceIdz1 = 0;
    public static final int resourceIdz2 = 16;
    public static final int resourceIdz3 = 17;
    /**
     * styleableAttrsA has 62 elements at positions 0 to 61. Its values strictly ascend, as in
     * every non-empty array here. Inserting or removing an element shifts every later element by
     * one, so any constant naming a later position would then reach a different value.
     */
    public static final int[] styleableAttrsA = {16842754, 16842964, 16843040, 16843049, 16843072, 16843093, 16843233, 16843454, 16843471, 16843472, 16843473, 16843474, 16843512, 16843513, 16843545, 16843549, 16843565, 16843658, 16843659, 2130968592, 2130968624, 2130968728, 2130968732, 2130968733, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968965, 2130968969, 2130969018, 2130969019, 2130969059, 2130969079, 2130969080, 2130969082, 2130969165, 2130969167, 2130969168, 2130969169, 2130969186, 2130969210, 2130969220, 2130969321, 2130969428, 2130969434, 2130969435, 2130969490, 2130969563, 2130969564, 2130969597, 2130969648, 2130969719, 2130969722, 2130969738, 2130969804, 2130969806, 2130969807, 2130969816, 2130969838};
    /**
     * styleableAttrsT holds a single value, so 0 is its only valid position, and any scalar above
     * 0 used on it throws.
     */
    public static final int[] styleableAttrsT = {16842931};
    public static final int[] styleableAttrsV = {16843071, 2130969227};
    /**
     * styleableAttrsX is empty: its length is 0, a loop over it does nothing, and reading any
     * position, even 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableAttrsX = new int[0];
    /**
     * styleableAttrsY has 14 elements, and 12 of its values also appear in styleableAttrsA at
     * other positions. For example, 16843072 sits at position 1 here but at position 4 in
     * styleableAttrsA, so a position valid for one array does not carry over to the other.
     */
    public static final int[] styleableAttrsY = {16842964, 16843072, 16843093, 16843512, 16843513, 16843659, 2130968662, 2130968728, 2130968732, 2130968870, 2130969082, 2130969165, 2130969722, 2130969816};
    public static final int[] styleableAttrsE_upper = {2130969077, 2130969212};
    public static final int[] styleableAttrsF_upper = {16842994, 2130968766, 2130968774, 2130969173, 2130969230, 2130969303, 2130969304, 2130969423, 2130969566, 2130969652, 2130969655};
    /**
     * styleableAttrsO_upper holds the same six values in the same order as styleableAttrsG2, yet
     * they are separate array objects: == between them is false, and writing an element of one
     * leaves the other unchanged.
     */
    public static final int[] styleableAttrsO_upper = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleableAttrsP_upper = {16842960, 16843161};
    public static final int[] styleableAttrsQ_upper = {16843161, 16843849, 16843850, 16843851};
    public static final int[] styleableAttrsR_upper = {16843033, 2130969693, 2130969800, 2130969802};
    public static final int[] styleableAttrsV_upper = {16843074, 2130969797, 2130969798, 2130969799};
    public static final int[] styleableAttrsa0 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] styleableAttrsi0 = {16842804, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130969032, 2130969033, 2130969034, 2130969035, 2130969037, 2130969038, 2130969039, 2130969040, 2130969109, 2130969136, 2130969145, 2130969229, 2130969297, 2130969745, 2130969779};
    /**
     * styleableAttrsz0 is the longest array here, with 127 elements at positions 0 to 126. The
     * scalars from 86 up to 126 fall within it and within no other array.
     */
    public static final int[] styleableAttrsz0 = {16842839, 16842926, 2130968588, 2130968598, 2130968607, 2130968619, 2130968622, 2130968628, 2130968633, 2130968636, 2130968640, 2130968641, 2130968649, 2130968650, 2130968651, 2130968660, 2130968661, 2130968663, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130968692, 2130968696, 2130968697, 2130968698, 2130968699, 2130968721, 2130968747, 2130968756, 2130968758, 2130968759, 2130968760, 2130968762, 2130968778, 2130968779, 2130968839, 2130968841, 2130968877, 2130968878, 2130968879, 2130968883, 2130968884, 2130968885, 2130968887, 2130968902, 2130968903, 2130968915, 2130968955, 2130968993, 2130969005, 2130969010, 2130969020, 2130969025, 2130969042, 2130969045, 2130969048, 2130969049, 2130969057, 2130969168, 2130969195, 2130969299, 2130969300, 2130969301, 2130969302, 2130969307, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969471, 2130969472, 2130969473, 2130969489, 2130969495, 2130969578, 2130969584, 2130969585, 2130969586, 2130969627, 2130969634, 2130969636, 2130969637, 2130969673, 2130969677, 2130969734, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969762, 2130969772, 2130969818, 2130969819, 2130969820, 2130969821, 2130969849, 2130969866, 2130969868, 2130969869, 2130969876, 2130969877, 2130969878, 2130969879, 2130969887, 2130969888, 2130969889};
    public static final int[] styleableAttrsO0 = {2130968703};
    public static final int[] styleableAttrsQ0 = {16843173, 16843551, 16844359, 2130968704, 2130969224};
    public static final int[] styleableAttrsR0 = {16843015, 2130968764, 2130968780, 2130968781};
    public static final int[] styleableAttrsW0 = {2130968714, 2130968718, 2130968737, 2130968876, 2130969036, 2130969152, 2130969670, 2130969793};
    public static final int[] styleableAttrsX0 = {2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143};
    public static final int[] styleableAttrsY0 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969135, 2130969144, 2130969145, 2130969146, 2130969845};
    public static final int[] styleableAttrsZ0 = {16842755, 16842960, 16842961};
    /**
     * styleableAttrsa1 is styleableAttrsZ0 without its middle value 16842960. As a result,
     * 16842961 sits at position 2 in styleableAttrsZ0 but at position 1 here.
     */
    public static final int[] styleableAttrsa1 = {16842755, 16842961};
    public static final int[] styleableAttrsb1 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] styleableAttrsc1 = {16843173, 16844052};
    public static final int[] styleableAttrsd1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969019, 2130969021, 2130969338, 2130969646};
    public static final int[] styleableAttrsn1 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableAttrso1 = {16843436, 16843437};
    public static final int[] styleableAttrsr1 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleableAttrsy1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968658, 2130968686, 2130968687, 2130968705, 2130968940, 2130969190, 2130969191, 2130969445, 2130969644, 2130969822};
    public static final int[] styleableAttrsW1 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969550, 2130969717};
    public static final int[] styleableAttrsb2 = {16842836, 16843126, 16843465, 2130969207, 2130969460, 2130969491, 2130969492};
    /**
     * styleableAttrse2 holds one value, as do styleableAttrsO0 and styleableAttrsH2, so only
     * position 0 can be read from each.
     */
    public static final int[] styleableAttrse2 = {2130969700};
    public static final int[] styleableAttrsf2 = {2130969463, 2130969469};
    public static final int[] styleableAttrsi2 = {16842970, 16843039, 16843296, 16843364, 2130968868, 2130968922, 2130968976, 2130969153, 2130969192, 2130969230, 2130969570, 2130969571, 2130969625, 2130969626, 2130969718, 2130969723, 2130969856};
    public static final int[] styleableAttrsA2 = {16842930, 16843126, 16843131, 16843362, 2130969015, 2130969043, 2130969044, 2130969490, 2130969676};
    /**
     * styleableAttrsG2 repeats styleableAttrsO_upper element for element, so keeping the two equal
     * means editing each one.
     */
    public static final int[] styleableAttrsG2 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * The single value of styleableAttrsH2 also ends styleableAttrsP_upper at position 1 and
     * begins styleableAttrsQ_upper at position 0.
     */
    public static final int[] styleableAttrsH2 = {16843161};
    public static final int[] styleableAttrsI2 = {16843044, 16843045, 16843074, 2130969651, 2130969684, 2130969730, 2130969731, 2130969735, 2130969794, 2130969795, 2130969796, 2130969830, 2130969831, 2130969832};
    public static final int[] styleableAttrsX2 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969136, 2130969145, 2130969745, 2130969779};
    /**
     * styleableAttrsi3 has 30 elements. Its values 2130968942 to 2130968947 also occur in
     * styleableAttrsA, at positions 5 to 10 here but 24 to 29 there.
     */
    public static final int[] styleableAttrsi3 = {16842927, 16843072, 2130968765, 2130968871, 2130968872, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130969321, 2130969322, 2130969328, 2130969339, 2130969426, 2130969427, 2130969490, 2130969719, 2130969720, 2130969721, 2130969804, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815};
    public static final int[] styleableAttrsM3 = {16842752, 16842970, 2130969464, 2130969467, 2130969792};
    public static final int[] styleableAttrsP3 = {16842964, 2130968734, 2130968735};
    /**
     * styleableAttrsT3 has three elements at positions 0 to 2. Its first value, 16842960, also
     * appears in styleableAttrsP_upper, styleableAttrsZ0, styleableAttrsr1 and styleableAttrsy1,
     * each time at a position of that array's own.
     */
    public static final int[] styleableAttrsT3 = {16842960, 16842994, 16842995};
}
