/*
 * Holds a fixed table of named integers and integer arrays as public static fields and has no
 * methods, so other code gets a value only by naming its field, as in ResourceIds.idA0, which
 * reads 15 until something reassigns it. None of the fields is final, so none is a compile-time
 * constant: each read goes to the field at run time. Any class can assign a scalar, replace an
 * array or overwrite an element, and every later reader then sees the change. All starting values
 * are set in declaration order when the class is first initialized, which the first read or write
 * of any of its fields triggers.
 */
package app.res;

/**
 * Abstract and without a declared constructor, so new ResourceIds() does not compile, though a
 * subclass could still be written; since every member is static, an instance would carry no state
 * of its own. Values stored by the static initializer are visible to every thread once class
 * initialization finishes. A later assignment to these non-volatile fields from one thread is not
 * guaranteed to be seen by another thread without synchronization.
 */
public abstract class ResourceIds {
    /**
     * Because the scalar fields are not final, they cannot serve as case labels in a switch, which
     * needs constant expressions, so comparisons against them have to use if statements. Starting
     * values run from 0 to 73, and equal values do not link fields: idA0 and idC3 both start at
     * 15, yet assigning one leaves the other at 15.
     */
    public static int idA0 = 15;
    public static int idA1 = 40;
    /**
     * Has no initializer, so it holds the int default 0 until code assigns it. No field in the
     * class is explicitly set to 0, so at load time the value 0 appears only in fields declared
     * this way, such as idB9, idG and idl.
     */
    public static int idA2;
    public static int idA3 = 13;
    public static int idA4 = 1;

    /**
     * The fields ending in 5 mostly rise by one per letter, as in idA5 = 23, idB5 = 24 and idC5 =
     * 25, and those ending in 6 do the same from idA6 = 7. The runs are not regular throughout:
     * idF5 = 28 is followed by idG5 = 31, so one field's value cannot be computed from its
     * neighbour by adding one.
     */
    public static int idA5 = 23;
    public static int idA6 = 7;
    public static int idA7 = 12;
    /**
     * The capital-letter fields ending in 8 form an unbroken run, one per letter from idA8 = 20 to
     * idZ8 = 45, so for these the value minus 20 equals the letter's distance from A; for idW8
     * that is 42 - 20 = 22.
     */
    public static int idA8 = 20;

    /**
     * The fields ending in 0 rise the same way, from idA0 = 15 to idG0 = 21, then jump to idH0 =
     * 23, so no field in that run holds 22.
     */
    public static int idB0 = 16;
    public static int idB1 = 41;
    public static int idB2 = 1;
    public static int idB3 = 14;

    public static int idB5 = 24;
    public static int idB6 = 8;
    public static int idB7 = 13;
    public static int idB8 = 21;
    /**
     * Left at 0 while idC9 = 1 and idD9 = 2 follow, so a reader of this field cannot tell a value
     * that was never assigned from one that was later set to 0.
     */
    public static int idB9;
    public static int idC0 = 17;

    /**
     * The fields ending in 3 form several separate runs. idA3 = 13 climbs to idD3 = 16 and then
     * jumps to idE3 = 19. idJ3 = 1 reaches idL3 = 3, idN3 = 1 starts again and goes up to idR3 =
     * 5, and idY3 = 1 restarts once more. The same number, such as 1 in idJ3, idN3 and idY3,
     * therefore recurs across runs.
     */
    public static int idC3 = 15;

    public static int idC5 = 25;
    public static int idC6 = 9;
    public static int idC7 = 14;
    public static int idC8 = 22;
    /**
     * The fields ending in 9 count 1 and 2 in idC9 and idD9, then restart at idH9 = 1 and rise by
     * one through idN9 = 7.
     */
    public static int idC9 = 1;
    public static int idD0 = 18;

    public static int idD3 = 16;
    public static int idD4;
    public static int idD5 = 26;
    public static int idD6 = 10;
    public static int idD7 = 15;
    public static int idD8 = 23;
    public static int idD9 = 2;
    public static int idE0 = 19;

    public static int idE2;
    public static int idE3 = 19;
    /**
     * The fields ending in 4 restart at 1 three times: idE4 to idF4, idI4 to idJ4, and idN4 up to
     * idQ4 = 4, with idH4 left at 0 between the first two runs.
     */
    public static int idE4 = 1;
    public static int idE5 = 27;
    public static int idE6 = 11;
    public static int idE7 = 16;
    public static int idE8 = 24;

    public static int idF0 = 20;
    public static int idF1;

    public static int idF3 = 20;
    public static int idF4 = 2;
    public static int idF5 = 28;
    public static int idF6 = 12;
    public static int idF7 = 17;
    public static int idF8 = 25;

    /**
     * Has no initializer, so it starts at 0; the fields with a single capital letter after the
     * prefix then rise by one each, idH = 1, idI = 2, up to idZ = 19.
     */
    public static int idG;
    public static int idG0 = 21;
    public static int idG1 = 1;

    public static int idG3 = 21;

    public static int idG5 = 31;
    public static int idG6 = 13;
    public static int idG7 = 18;
    public static int idG8 = 26;
    public static int idG9;
    public static int idH = 1;
    public static int idH0 = 23;
    public static int idH4;
    public static int idH5 = 32;
    public static int idH6 = 14;
    public static int idH7 = 19;
    public static int idH8 = 27;
    public static int idH9 = 1;

    public static int idI = 2;

    /**
     * Starts at 0. The fields ending in 1 then count idJ1 = 1 and idK1 = 2, fall back to 0 at
     * idM1, and count again from idN1 = 1 up to idZ1 = 13.
     */
    public static int idI1;
    public static int idI3;
    public static int idI4 = 1;
    public static int idI5 = 33;
    public static int idI6 = 15;
    public static int idI7 = 20;
    public static int idI8 = 28;
    public static int idI9 = 2;
    public static int idJ = 3;
    public static int idJ1 = 1;
    public static int idJ2;
    public static int idJ3 = 1;
    public static int idJ4 = 2;
    public static int idJ5 = 34;
    public static int idJ6 = 16;
    public static int idJ7 = 21;
    public static int idJ8 = 29;
    public static int idJ9 = 3;

    public static int idK = 4;
    public static int idK1 = 2;
    public static int idK2 = 1;
    public static int idK3 = 2;

    public static int idK5 = 35;
    public static int idK6 = 17;
    public static int idK7 = 22;
    public static int idK8 = 30;
    public static int idK9 = 4;
    public static int idL = 5;

    public static int idL2 = 2;
    public static int idL3 = 3;

    public static int idL6 = 18;
    public static int idL7 = 23;
    public static int idL8 = 31;
    public static int idL9 = 5;
    public static int idM = 6;

    public static int idM1;

    public static int idM4;

    public static int idM6 = 19;
    public static int idM7 = 24;
    public static int idM8 = 32;
    public static int idM9 = 6;
    public static int idN = 7;
    /**
     * Starts at 0 and heads the capital-letter run ending in 0 that counts from idO0 = 1 up to
     * idZ0 = 12, one per letter.
     */
    public static int idN0;
    public static int idN1 = 1;

    public static int idN3 = 1;
    public static int idN4 = 1;

    public static int idN6 = 20;
    public static int idN7 = 25;
    public static int idN8 = 33;
    public static int idN9 = 7;
    public static int idO = 8;
    public static int idO0 = 1;
    public static int idO1 = 2;

    public static int idO3 = 2;
    public static int idO4 = 2;

    public static int idO6 = 21;
    public static int idO7 = 26;
    public static int idO8 = 34;
    public static int idP = 9;
    public static int idP0 = 2;
    public static int idP1 = 3;

    public static int idP3 = 3;
    public static int idP4 = 3;

    public static int idP6 = 22;

    public static int idP8 = 35;
    public static int idQ = 10;
    public static int idQ0 = 3;
    public static int idQ1 = 4;

    public static int idQ3 = 4;
    public static int idQ4 = 4;

    public static int idQ6 = 23;
    /**
     * The fields ending in 7 rise from idA7 = 12 to idO7 = 26. This one breaks that run at 0, and
     * idR7 = 1 starts a new count that reaches idZ7 = 9.
     */
    public static int idQ7;
    public static int idQ8 = 36;
    public static int idR = 11;
    public static int idR0 = 4;
    public static int idR1 = 5;

    public static int idR3 = 5;

    public static int idR5;
    public static int idR6 = 24;
    public static int idR7 = 1;
    public static int idR8 = 37;
    public static int idS = 12;
    public static int idS0 = 5;
    public static int idS1 = 6;

    public static int idS3 = 7;

    public static int idS7 = 2;
    public static int idS8 = 38;
    public static int idT = 13;
    public static int idT0 = 6;
    public static int idT1 = 7;

    public static int idT3 = 8;

    public static int idT7 = 3;
    public static int idT8 = 39;
    public static int idU = 14;
    public static int idU0 = 7;
    public static int idU1 = 8;

    public static int idU3 = 9;
    /**
     * Starts at 0 between two runs of fields ending in 6: the earlier one climbs to idR6 = 24, and
     * the next counts from idV6 = 1 to idZ6 = 5.
     */
    public static int idU6;
    public static int idU7 = 4;
    public static int idU8 = 40;
    public static int idV = 15;
    public static int idV0 = 8;
    public static int idV1 = 9;

    public static int idV3 = 10;

    public static int idV6 = 1;
    public static int idV7 = 5;
    public static int idV8 = 41;
    public static int idW = 16;
    public static int idW0 = 9;
    public static int idW1 = 10;

    public static int idW5;
    public static int idW6 = 2;
    public static int idW7 = 6;
    public static int idW8 = 42;
    public static int idX = 17;
    public static int idX0 = 10;
    public static int idX1 = 11;

    public static int idX3;

    public static int idX6 = 3;
    public static int idX7 = 7;
    public static int idX8 = 43;
    public static int idY = 18;
    public static int idY0 = 11;
    public static int idY1 = 12;

    public static int idY3 = 1;

    public static int idY5;
    public static int idY6 = 4;
    public static int idY7 = 8;
    public static int idY8 = 44;
    public static int idZ = 19;
    public static int idZ0 = 12;
    public static int idZ1 = 13;

    public static int idZ3 = 2;

    public static int idZ6 = 5;
    public static int idZ7 = 9;
    public static int idZ8 = 45;

    /**
     * The small-letter fields keep their own runs: ida0 = 20 rises by one to idg0 = 26, while idl0
     * holds 0 and idm0 = 1 counts up to idz0 = 14.
     */
    public static int ida0 = 20;
    /**
     * Equals idZ1, which is also 13, so the count of fields ending in 1 repeats a number at the
     * change from capital to small letters instead of moving on to 14; from idb1 = 14 it rises by
     * one again.
     */
    public static int ida1 = 13;
    /**
     * The fields ending in 2 rise from ida2 = 14 to idj2 = 23; after that idl2 drops to 0 and idm2
     * = 1 follows.
     */
    public static int ida2 = 14;

    public static int ida4 = 3;

    public static int ida7 = 6;
    /**
     * ida8, idb8 and idc8 step by two (10, 12 and 14), unlike the runs of one elsewhere. The
     * small-letter count ending in 8 restarts at 0 in ide8 and idg8, and idh8 = 1 climbs by one to
     * idz8 = 19.
     */
    public static int ida8 = 10;
    /**
     * Takes 46, one past idZ8 = 45, and the fields ending in 9 then rise by one per letter up to
     * idp9 = 61.
     */
    public static int ida9 = 46;

    public static int idb0 = 21;
    public static int idb1 = 14;
    public static int idb2 = 15;

    public static int idb4 = 4;

    public static int idb7 = 7;
    public static int idb8 = 12;
    public static int idb9 = 47;

    public static int idc0 = 22;
    public static int idc1 = 15;
    public static int idc2 = 16;

    public static int idc4 = 5;
    /**
     * Starts at 0, and idd6 to idl6 count 1 to 9. The later small-letter fields ending in 6
     * restart at ido6 = 2 and again at idv6 = 2 after idu6 holds 0, so each of the values 2
     * through 6 appears twice in that stretch.
     */
    public static int idc6;
    public static int idc7 = 8;
    public static int idc8 = 14;
    public static int idc9 = 48;

    public static int idd0 = 23;
    public static int idd1 = 16;
    public static int idd2 = 17;

    public static int idd4 = 6;
    public static int idd6 = 1;
    public static int idd7 = 9;

    public static int idd9 = 49;

    public static int ide0 = 24;
    public static int ide1 = 17;
    public static int ide2 = 18;

    public static int ide4 = 7;
    /**
     * Begins a count of fields ending in 5 that rises by one per letter, without a gap, to idz5 =
     * 22.
     */
    public static int ide5 = 1;
    public static int ide6 = 2;

    public static int ide8;
    public static int ide9 = 50;

    public static int idf0 = 25;
    public static int idf1 = 18;
    public static int idf2 = 19;
    public static int idf3;
    public static int idf4 = 8;
    public static int idf5 = 2;
    public static int idf6 = 3;

    public static int idf9 = 51;

    public static int idg0 = 26;
    public static int idg1 = 19;
    public static int idg2 = 20;
    /**
     * Starts a count of fields ending in 3 that reaches idl3 = 6; after idn3 at 0, a second count
     * runs from ido3 = 1 to idz3 = 12.
     */
    public static int idg3 = 1;
    public static int idg4 = 9;

    public static int idg5 = 3;
    public static int idg6 = 4;

    public static int idg8;
    public static int idg9 = 52;

    public static int idh1 = 20;
    public static int idh2 = 21;
    public static int idh3 = 2;

    public static int idh5 = 4;
    public static int idh6 = 5;

    public static int idh8 = 1;
    public static int idh9 = 53;

    public static int idi1 = 21;
    public static int idi2 = 22;
    public static int idi3 = 3;

    public static int idi5 = 5;
    public static int idi6 = 6;

    public static int idi8 = 2;
    public static int idi9 = 54;

    public static int idj1 = 22;
    public static int idj2 = 23;
    public static int idj3 = 4;
    public static int idj4;
    public static int idj5 = 6;
    public static int idj6 = 7;

    public static int idj8 = 3;
    public static int idj9 = 55;

    public static int idk1 = 23;

    public static int idk3 = 5;
    public static int idk4 = 1;
    public static int idk5 = 7;
    public static int idk6 = 8;

    public static int idk8 = 4;
    public static int idk9 = 56;

    /**
     * Four fields in this group, idl, idl0, idl2 and idl7, have no initializer, so all of them
     * start at 0.
     */
    public static int idl;
    public static int idl0;
    public static int idl1 = 24;
    public static int idl2;
    public static int idl3 = 6;
    public static int idl4 = 2;
    public static int idl5 = 8;
    public static int idl6 = 9;
    public static int idl7;
    public static int idl8 = 5;
    public static int idl9 = 57;

    /**
     * The fields with a single small letter after the prefix count from idm = 1 to idt = 8; then
     * idw holds 0 and idx = 1 and idy = 2 start over.
     */
    public static int idm = 1;
    public static int idm0 = 1;
    public static int idm1 = 25;
    public static int idm2 = 1;

    public static int idm4 = 3;
    public static int idm5 = 9;

    public static int idm8 = 6;
    public static int idm9 = 58;

    public static int idn = 2;
    public static int idn0 = 2;
    public static int idn1 = 26;

    public static int idn3;
    public static int idn4 = 4;
    public static int idn5 = 10;

    public static int idn8 = 7;
    public static int idn9 = 59;

    public static int ido = 3;
    public static int ido0 = 3;
    public static int ido1 = 27;

    public static int ido3 = 1;
    /**
     * Jumps from idn4 = 4 to 6, so in the count that starts at idk4 = 1 no field holds 5; the
     * count then continues by one to ids4 = 10.
     */
    public static int ido4 = 6;
    public static int ido5 = 11;
    public static int ido6 = 2;
    public static int ido7;
    public static int ido8 = 8;
    public static int ido9 = 60;

    public static int idp = 4;
    public static int idp0 = 4;
    public static int idp1 = 28;

    public static int idp3 = 2;
    public static int idp4 = 7;
    public static int idp5 = 12;
    public static int idp6 = 3;
    /**
     * Follows ido7 at 0, and this count rises by one per letter to idz7 = 11.
     */
    public static int idp7 = 1;
    public static int idp8 = 9;
    public static int idp9 = 61;

    public static int idq = 5;
    public static int idq0 = 5;
    public static int idq1 = 29;

    public static int idq3 = 3;
    public static int idq4 = 8;
    public static int idq5 = 13;
    public static int idq6 = 4;
    public static int idq7 = 2;
    public static int idq8 = 10;

    /**
     * Follows idp9 = 61, so no scalar field in the class holds 62 or 63. The count then rises by
     * one to idz9 = 73, the largest starting value among the scalars.
     */
    public static int idq9 = 64;

    public static int idr = 6;
    public static int idr0 = 6;
    public static int idr1 = 30;

    public static int idr3 = 4;
    public static int idr4 = 9;
    public static int idr5 = 14;
    public static int idr6 = 5;
    public static int idr7 = 3;
    public static int idr8 = 11;
    public static int idr9 = 65;

    public static int ids = 7;
    public static int ids0 = 7;
    public static int ids1 = 31;

    public static int ids3 = 5;
    public static int ids4 = 10;
    public static int ids5 = 15;
    public static int ids6 = 6;
    public static int ids7 = 4;
    public static int ids8 = 12;
    public static int ids9 = 66;

    public static int idt = 8;
    public static int idt0 = 8;
    public static int idt1 = 32;

    public static int idt3 = 6;

    public static int idt5 = 16;

    public static int idt7 = 5;
    public static int idt8 = 13;
    public static int idt9 = 67;

    public static int idu0 = 9;
    public static int idu1 = 33;

    public static int idu3 = 7;
    public static int idu5 = 17;
    public static int idu6;
    public static int idu7 = 6;
    public static int idu8 = 14;
    public static int idu9 = 68;

    public static int idv0 = 10;
    public static int idv1 = 34;

    public static int idv3 = 8;
    public static int idv5 = 18;
    public static int idv6 = 2;
    public static int idv7 = 7;
    public static int idv8 = 15;
    public static int idv9 = 69;

    public static int idw;
    public static int idw0 = 11;
    public static int idw1 = 35;

    public static int idw3 = 9;
    public static int idw4;
    public static int idw5 = 19;
    public static int idw6 = 3;
    public static int idw7 = 8;
    public static int idw8 = 16;
    public static int idw9 = 70;

    public static int idx = 1;
    public static int idx0 = 12;
    public static int idx1 = 36;

    public static int idx3 = 10;
    public static int idx4 = 1;
    public static int idx5 = 20;
    public static int idx6 = 4;
    public static int idx7 = 9;
    public static int idx8 = 17;
    public static int idx9 = 71;

    public static int idy = 2;
    public static int idy0 = 13;
    public static int idy1 = 37;

    public static int idy3 = 11;

    public static int idy5 = 21;
    public static int idy6 = 5;
    public static int idy7 = 10;
    public static int idy8 = 18;
    public static int idy9 = 72;

    public static int idz0 = 14;
    /**
     * Follows idy1 = 37, so the count of small-letter fields ending in 1, which otherwise runs by
     * one from idh1 = 20, skips 38 here.
     */
    public static int idz1 = 39;

    public static int idz3 = 12;
    public static int idz4;
    public static int idz5 = 22;
    public static int idz6 = 6;
    public static int idz7 = 11;
    public static int idz8 = 19;
    public static int idz9 = 73;
    /**
     * From here every field holds an int array, and because the fields are not final each whole
     * array can be replaced; code that kept a reference to the old array keeps seeing the old
     * contents. All values lie within int range: the largest, 2130904291 in idsM3, is 16579356
     * below Integer.MAX_VALUE (2147483647). This array holds 29 values in strictly rising order,
     * and Arrays.binarySearch on it depends on that order, which a write to a single element can
     * break.
     */
    public static int[] idsa = {2130903121, 2130903133, 2130903134, 2130903365, 2130903366, 2130903367, 2130903368,
            2130903369, 2130903370, 2130903411, 2130903429, 2130903430, 2130903465, 2130903583, 2130903591, 2130903597,
            2130903598, 2130903602, 2130903616, 2130903641, 2130903765, 2130903887, 2130903936, 2130903943, 2130903944,
            2130904067, 2130904071, 2130904190, 2130904204};
    /**
     * A one-element array whose value, 16842931, also opens idsu2, idsZ2 and idsd5. Each of these
     * is its own array, so an element write to one does not reach the others.
     */
    public static int[] idsb = {16842931};
    public static int[] idsc = {16843071};
    /**
     * Empty rather than null, so length reads 0 and a loop over it runs no times. idsz further
     * down is a separate empty array: idsd == idsz is false, while Arrays.equals(idsd, idsz) is
     * true.
     */
    public static int[] idsd = new int[0];
    /**
     * Five of its six values also appear in idsa; 2130903270 is the only one that does not. The
     * arrays are separate objects, so a value changed in one stays unchanged in the other.
     */
    public static int[] idse = {2130903121, 2130903133, 2130903270, 2130903583, 2130904071, 2130904204};
    public static int[] idsf = {2130903492, 2130903622};
    public static int[] idsg = {16842994, 2130903201, 2130903204, 2130903754, 2130903755, 2130903883, 2130904012,
            2130904020};
    /**
     * Holds the same six values in the same order as idsg7 but as a distinct array.
     * Arrays.equals(idsh, idsg7) is true at load while idsh == idsg7 is false, and an element
     * write to one is not seen through the other.
     */
    public static int[] idsh = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] idsi = {16842960, 16843161};
    /**
     * Its first value, 16843161, is also the only content of idsh7 and the last value of idsi.
     */
    public static int[] idsj = {16843161, 16843849, 16843850, 16843851};
    /**
     * Both parts of this array rise in order: the three values from 16842964 to 16844096 come
     * first, then the six from 2130903465 to 2130904057, so the whole array is sorted ascending.
     */
    public static int[] idsk = {16842964, 16843919, 16844096, 2130903465, 2130903493, 2130903742, 2130903743,
            2130903744, 2130904057};
    public static int[] idsu = {2130904048, 2130904049, 2130904053, 2130904054};
    public static int[] idsv = {2130903739, 2130903740, 2130903741};
    public static int[] idsz = new int[0];
    public static int[] idsA = {16843033, 2130904037, 2130904187, 2130904188};
    public static int[] idsB = {16843074, 2130904181, 2130904182, 2130904183};
    public static int[] idsC = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] idsD = {16842804, 2130903114, 2130903115, 2130903116, 2130903117, 2130903118, 2130903443,
            2130903444, 2130903445, 2130903446, 2130903448, 2130903449, 2130903450, 2130903451, 2130903469, 2130903525,
            2130903561, 2130903570, 2130903674, 2130903746, 2130904113, 2130904162};
    /**
     * Values rise strictly from 16842839 to 2130904288, with gaps such as the step from 2130903053
     * to 2130903055. An entry's index therefore follows from its rank among the values, not from
     * the value itself, and inserting one value shifts the index of every later entry.
     */
    public static int[] idsE = {16842839, 16842926, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903055,
            2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073,
            2130903078, 2130903083, 2130903084, 2130903085, 2130903086, 2130903112, 2130903174, 2130903193, 2130903194,
            2130903195, 2130903196, 2130903197, 2130903206, 2130903207, 2130903223, 2130903234, 2130903283, 2130903284,
            2130903286, 2130903291, 2130903292, 2130903293, 2130903294, 2130903324, 2130903326, 2130903351, 2130903380,
            2130903426, 2130903427, 2130903428, 2130903432, 2130903438, 2130903456, 2130903457, 2130903460, 2130903462,
            2130903464, 2130903597, 2130903613, 2130903750, 2130903751, 2130903752, 2130903753, 2130903756, 2130903757,
            2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903913, 2130903914,
            2130903915, 2130903935, 2130903937, 2130903948, 2130903950, 2130903951, 2130903952, 2130903973, 2130903974,
            2130903983, 2130903984, 2130904034, 2130904035, 2130904078, 2130904136, 2130904138, 2130904139, 2130904140,
            2130904142, 2130904143, 2130904144, 2130904145, 2130904151, 2130904152, 2130904208, 2130904209, 2130904212,
            2130904213, 2130904269, 2130904279, 2130904280, 2130904281, 2130904282, 2130904283, 2130904284, 2130904285,
            2130904286, 2130904287, 2130904288};
    public static int[] idsF = {2130903111, 2130903122, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144,
            2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903154,
            2130903155, 2130903156, 2130903599, 2130903600, 2130903673, 2130903823, 2130903827, 2130903893, 2130903895,
            2130904267, 2130904268};
    public static int[] idsh0 = {16843065, 2130903588, 2130903617, 2130903835, 2130904005, 2130904007, 2130904221,
            2130904224, 2130904229};
    public static int[] idsi0 = {2130903082, 2130903136, 2130903465, 2130903511, 2130903512, 2130903513, 2130903514,
            2130903515, 2130903516, 2130903517, 2130903592, 2130903832, 2130903886, 2130903905, 2130903907, 2130903908,
            2130903960};
    public static int[] idsj0 = {16843072, 2130903357, 2130903634, 2130903992, 2130904000};
    /**
     * Its first five values match the first five of idsn6. Like idsj0 and idsM0, it contains the
     * pair 2130903992 and 2130904000, which idsy4 holds on its own.
     */
    public static int[] idsk0 = {16843039, 16843040, 16843840, 2130903136, 2130903163, 2130903164, 2130903165,
            2130903166, 2130903167, 2130903169, 2130903170, 2130903171, 2130903172, 2130903577, 2130903770, 2130903771,
            2130903772, 2130903905, 2130903907, 2130903908, 2130903912, 2130903992, 2130904000, 2130904004};
    public static int[] idsI0 = {2130903087};
    public static int[] idsJ0 = {2130903947, 2130904003};
    public static int[] idsK0 = {16843071, 16843072, 2130903210, 2130903211, 2130903212, 2130903214, 2130903215,
            2130903216, 2130903371, 2130903372, 2130903374, 2130903375, 2130903377};
    public static int[] idsL0 = {16843016, 2130903220, 2130903221, 2130903222};
    /**
     * Starts with seven values below 16843300 and continues with values from 2130903226 upward,
     * all in ascending order.
     */
    public static int[] idsM0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903226,
            2130903227, 2130903231, 2130903232, 2130903235, 2130903236, 2130903237, 2130903239, 2130903240, 2130903241,
            2130903242, 2130903243, 2130903244, 2130903245, 2130903250, 2130903251, 2130903252, 2130903254, 2130903263,
            2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269, 2130903481, 2130903589, 2130903603,
            2130903607, 2130903962, 2130903992, 2130904000, 2130904009, 2130904153, 2130904163};
    public static int[] idsC1 = {2130903225, 2130903246, 2130903247, 2130903248, 2130903990, 2130904021, 2130904022};
    public static int[] idsD1 = {2130903618, 2130903620, 2130903621};
    public static int[] idsE1 = {2130903259, 2130903262};
    public static int[] idsH1 = {2130903260, 2130903801, 2130903991};
    public static int[] idsL1 = {2130903274, 2130903275, 2130903276, 2130903378, 2130903495, 2130903496, 2130903497,
            2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903510, 2130903572, 2130903826, 2130903967,
            2130903969, 2130904058, 2130904190, 2130904192, 2130904193, 2130904200, 2130904203, 2130904207};
    public static int[] idsk2 = {2130903683, 2130903684};
    public static int[] idsn2 = {16843173, 16843551, 16844359, 2130903088, 2130903666};
    public static int[] idso2 = {16843015, 2130903198, 2130903208, 2130903209};
    /**
     * idss2 below repeats this array's values in the same order, with 16843189, 16843190 and
     * 2130903425 added and the final 2130904270 left out. The two are separate literals, so
     * changing a value in one does not change it in the other.
     */
    public static int[] idsp2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903093,
            2130903158, 2130903159, 2130903160, 2130903219, 2130903361, 2130903442, 2130903541, 2130903542, 2130903543,
            2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552,
            2130903553, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903685, 2130903686, 2130903687,
            2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696,
            2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
            2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714,
            2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723,
            2130903724, 2130903725, 2130903726, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733,
            2130903734, 2130903735, 2130903877, 2130903878, 2130903922, 2130903929, 2130904233, 2130904235, 2130904270};
    /**
     * Like idsp2 and idss2, it carries the run from 2130903685 to 2130903735 with only 2130903727
     * absent. idsX2 further down carries the same run but also lacks 2130903716, so the runs are
     * not interchangeable.
     */
    public static int[] idsq2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
            16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130903158, 2130903159, 2130903160, 2130903219,
            2130903358, 2130903361, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
            2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903555, 2130903556, 2130903557,
            2130903558, 2130903559, 2130903677, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690,
            2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699,
            2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708,
            2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717,
            2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726,
            2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903738};
    public static int[] idsr2 = {2130903363, 2130903933};
    public static int[] idss2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130903093, 2130903158, 2130903159, 2130903160, 2130903219, 2130903361, 2130903425, 2130903442,
            2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549,
            2130903550, 2130903551, 2130903552, 2130903553, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559,
            2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693,
            2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702,
            2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711,
            2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720,
            2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903728, 2130903729, 2130903730,
            2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903877, 2130903878, 2130903922, 2130903929,
            2130904233, 2130904235};
    public static int[] idst2 = {2130903665, 2130904056};
    public static int[] idsu2 = {16842931, 2130903680, 2130903681, 2130903682, 2130903727, 2130903736, 2130903737};
    public static int[] idsv2 = {2130903110, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903410,
            2130903412, 2130903413};
    public static int[] idsw2 = {2130903108, 2130903109, 2130903157, 2130903282, 2130903447, 2130903576, 2130904033,
            2130904165};
    public static int[] idsx2 = {2130903465};
    public static int[] idsy2 = {2130903273, 2130903465, 2130903503, 2130903504, 2130903589, 2130904009, 2130904013};
    public static int[] idsz2 = {2130903161, 2130903162};
    public static int[] idsC2 = {16842766, 2130903136, 2130903137, 2130903173, 2130903465, 2130903481, 2130903518,
            2130903519, 2130903589, 2130903601, 2130903825, 2130903942, 2130903962, 2130903992, 2130904000, 2130904009,
            2130904241};
    public static int[] idsD2 = {2130903161};
    public static int[] idsF2 = {2130903652, 2130903747};
    /**
     * Seven consecutive values, so each entry is 2130903562 plus its index; index 4 gives
     * 2130903566.
     */
    public static int[] idsG2 = {2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568};
    public static int[] idsH2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903560, 2130903569, 2130903570,
            2130903571, 2130904240};
    public static int[] idsI2 = {16843017, 16843264, 2130903574};
    /**
     * idsN2 below is this array without its middle value 16842960, so 16842961 sits at index 2
     * here but at index 1 there.
     */
    public static int[] idsM2 = {16842755, 16842960, 16842961};
    public static int[] idsN2 = {16842755, 16842961};
    public static int[] idsO2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static int[] idsP2 = {16843173, 16844052};
    public static int[] idsQ2 = {2130903090, 2130903192, 2130903379, 2130903400, 2130903903, 2130903963, 2130903964,
            2130903965, 2130904273};
    public static int[] idsR2 = {2130903770, 2130903771, 2130903772, 2130903905, 2130903907, 2130903908, 2130903910,
            2130903912};
    /**
     * Eighteen values. idsT2 below drops this array's second and third values, 16843552 and
     * 16843553, keeps the rest in order and appends four more.
     */
    public static int[] idsS2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130903404, 2130903575, 2130903877, 2130903879, 2130904233,
            2130904235};
    /**
     * idsT2 and idsV2 share their first sixteen values and differ only at the tail: idsT2 ends
     * with 2130904275 to 2130904278, idsV2 with 2130904274 to 2130904277, and both hold 20
     * entries.
     */
    public static int[] idsT2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130903404, 2130903575, 2130903877, 2130903879, 2130904233, 2130904235, 2130904275,
            2130904276, 2130904277, 2130904278};
    public static int[] idsU2 = {2130903404, 2130903442, 2130903575, 2130903663, 2130903879, 2130903922, 2130903924,
            2130903925, 2130903926, 2130903927, 2130904023, 2130904233};
    public static int[] idsV2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130903404, 2130903575, 2130903877, 2130903879, 2130904233, 2130904235, 2130904274,
            2130904275, 2130904276, 2130904277};
    public static int[] idsW2 = {2130903575, 2130903879, 2130903880, 2130903881, 2130903896, 2130903898, 2130903899,
            2130904237, 2130904238, 2130904239};
    public static int[] idsX2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130903158, 2130903159, 2130903160, 2130903219, 2130903361, 2130903685, 2130903686, 2130903687,
            2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696,
            2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
            2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714,
            2130903715, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
            2130903725, 2130903726, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734,
            2130903735, 2130903824, 2130903829, 2130903834, 2130903838};
    public static int[] idsY2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903430, 2130903436, 2130903830,
            2130904008};
    public static int[] idsZ2 = {16842931, 16842996, 16842997, 16843137};
    public static int[] idsa3 = {2130903615, 2130903619};
    public static int[] idsb3 = {16843436, 16843437};
    public static int[] idsc3 = {2130903124, 2130903125, 2130903126, 2130903127, 2130903136};
    /**
     * Six consecutive values, so the entry at index i is 2130903773 plus i; index 5 holds
     * 2130903778.
     */
    public static int[] idsd3 = {2130903773, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778};
    public static int[] idse3 = {16843296, 16843916, 2130903455, 2130904016, 2130904017, 2130904018, 2130904019};
    public static int[] idsm3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903136, 2130903137,
            2130903388, 2130903465, 2130903602, 2130903604, 2130903605, 2130903606, 2130903608, 2130903609, 2130903962,
            2130903992, 2130904000, 2130904059, 2130904060, 2130904205};
    public static int[] idsH3 = {16842766, 2130903224, 2130903990, 2130904022};
    public static int[] idsM3 = {16843277, 2130903136, 2130903414, 2130903415, 2130903416, 2130903417, 2130903892,
            2130903949, 2130904289, 2130904290, 2130904291};
    public static int[] idsW3 = {16843191, 16843192, 16843193, 16843194, 2130903632, 2130903645, 2130903646,
            2130903653, 2130903654, 2130903659};
    public static int[] idsh4 = {16843237, 2130903213, 2130903226, 2130903228, 2130903229, 2130903230, 2130903231,
            2130903962, 2130903992, 2130904000, 2130904050, 2130904059, 2130904060};
    public static int[] idsi4 = {16843015, 2130903198, 2130903200, 2130903202, 2130903203, 2130903208, 2130903218,
            2130903233, 2130903482, 2130903489, 2130904243};

    public static int[] idst4 = {2130904051, 2130904052};
    public static int[] idsu4 = {2130903431, 2130903433, 2130903434, 2130903437, 2130903675};
    public static int[] idsv4 = {2130903208, 2130904243};
    /**
     * Holds only the pair 2130903992 and 2130904000, which also occurs together in arrays such as
     * idsj0, idsM0, idsc5 and idsf8, while idsa5 contains only 2130903992.
     */
    public static int[] idsy4 = {2130903992, 2130904000};
    public static int[] idsB4 = {2130904168, 2130904169, 2130904170, 2130904171, 2130904225, 2130904226, 2130904227};
    /**
     * idsC4 and idsG4 differ only in their first value, 16843958 here against 16842804 there;
     * their other two values match.
     */
    public static int[] idsC4 = {16843958, 16844159, 2130903746};
    public static int[] idsG4 = {16842804, 16844159, 2130903746};
    public static int[] idsK4 = {2130903136, 2130903261, 2130903664};
    public static int[] idsL4 = {2130903766, 2130903768, 2130903886, 2130904068, 2130904191};
    public static int[] idsR4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] idsS4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130903054, 2130903074, 2130903076, 2130903089,
            2130903364, 2130903608, 2130903609, 2130903894, 2130904006, 2130904215};
    public static int[] idsT4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903941,
            2130904061};
    public static int[] idsU4 = {2130903839, 2130903840, 2130903841, 2130903842, 2130903843, 2130903844};
    public static int[] idsV4 = {2130903093, 2130903442, 2130903876, 2130903878, 2130903922, 2130904233};
    public static int[] idsW4 = {2130903897, 2130903900};
    public static int[] idsX4 = {2130903106, 2130903401, 2130903677, 2130903845, 2130903877, 2130904010};
    public static int[] idsY4 = {2130903418, 2130903678};
    public static int[] idsZ4 = {2130904110, 2130904111, 2130904112};
    public static int[] idsa5 = {16843093, 16843097, 16843173, 2130903769, 2130903992};
    public static int[] idsb5 = {2130903077, 2130903136, 2130903465, 2130903630, 2130903631, 2130903636, 2130903637,
            2130903642, 2130903643, 2130903644, 2130903656, 2130903657, 2130903658, 2130903659, 2130903672, 2130903831};
    public static int[] idsc5 = {2130903582, 2130903639, 2130903833, 2130903905, 2130903910, 2130903912, 2130903992,
            2130904000};
    public static int[] idsd5 = {16842931, 16842964, 16842973, 16843039, 2130903176, 2130903433, 2130903434,
            2130903453, 2130903465, 2130903582, 2130903631, 2130903633, 2130903635, 2130903636, 2130903637, 2130903638,
            2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903655,
            2130903657, 2130903659, 2130903660, 2130903831, 2130903992, 2130904000, 2130904062, 2130904063, 2130904064,
            2130904065, 2130904216};
    public static int[] idsL5 = {2130903258, 2130904109};
    public static int[] idsM5 = {2130903439, 2130903440, 2130903441, 2130903745, 2130903820, 2130903828, 2130903882,
            2130903890, 2130903901, 2130904217, 2130904218, 2130904219};
    public static int[] idsN5 = {16843126, 16843465, 2130903902};
    public static int[] idsO5 = {2130904047};
    public static int[] idsP5 = {16842972, 16843551, 2130903716, 2130903877, 2130904270};
    public static int[] idsQ5 = {2130903801};
    public static int[] idsS5 = {2130903836, 2130904247};
    public static int[] idsT5 = {2130903904, 2130903911};
    public static int[] idsU5 = {16842948, 16842987, 16842993, 2130903520, 2130903521, 2130903522, 2130903523,
            2130903524, 2130903679, 2130903961, 2130904032, 2130904038};
    public static int[] idsV5 = {2130903623};
    public static int[] idsX5 = {2130903168};
    public static int[] idsZ5 = {16842804, 16843087, 16843088, 2130903136, 2130903419, 2130903421, 2130903465,
            2130903573, 2130903590, 2130903886, 2130904059, 2130904060, 2130904189};
    public static int[] idsa6 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903091,
            2130903092, 2130903113, 2130903120, 2130903136, 2130903263, 2130903356, 2130903420, 2130903578, 2130903582,
            2130903590, 2130903610, 2130903676, 2130903945, 2130903946, 2130903970, 2130903971, 2130903972, 2130904066,
            2130904075, 2130904242, 2130904272};
    /**
     * Ten values from 2130903383 to 2130903393 with 2130903388 skipped, so from index 5 on an
     * entry is 2130903384 plus its index rather than 2130903383 plus it; 2130903388 appears in
     * idsm3 instead.
     */
    public static int[] idsb6 = {2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903389, 2130903390,
            2130903391, 2130903392, 2130903393};
    public static int[] idsm6 = {2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377,
            2130903992, 2130904000, 2130904059, 2130904060};
    public static int[] idsn6 = {16843039, 16843040, 16843840, 2130903136, 2130903163, 2130903382, 2130903992,
            2130904000};
    public static int[] idst6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903580, 2130903581, 2130903667,
            2130903670, 2130903837, 2130904166, 2130904167, 2130904172, 2130904173, 2130904174, 2130904178, 2130904179,
            2130904180, 2130904184, 2130904185, 2130904186, 2130904221, 2130904222, 2130904223, 2130904228};
    public static int[] idsS6 = {2130904029, 2130904030, 2130904031};
    public static int[] idsT6 = {16843039, 2130903075, 2130903094, 2130903132, 2130903136, 2130903137, 2130903465,
            2130903821, 2130903992, 2130904000};
    public static int[] idse7 = {16842930, 16843126, 16843131, 16843362, 2130903936};
    public static int[] idsf7 = {16842960, 2130903362};
    public static int[] idsg7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] idsh7 = {16843161};
    public static int[] idsi7 = {2130903422};
    public static int[] idsj7 = {16843044, 16843045, 16843074, 2130904011, 2130904036, 2130904076, 2130904077,
            2130904079, 2130904175, 2130904176, 2130904177, 2130904220, 2130904230, 2130904231};
    public static int[] idsk7 = {2130904243};
    public static int[] idsm7 = {16842754, 16842994, 16843087};
    /**
     * Twenty-seven values from 2130904080 to 2130904108, skipping 2130904102 and 2130904105, so
     * index 22 holds 2130904103 rather than 2130904102.
     */
    public static int[] idsn7 = {2130904080, 2130904081, 2130904082, 2130904083, 2130904084, 2130904085, 2130904086,
            2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093, 2130904094, 2130904095,
            2130904096, 2130904097, 2130904098, 2130904099, 2130904100, 2130904101, 2130904103, 2130904104, 2130904106,
            2130904107, 2130904108};
    public static int[] idsP7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130903561, 2130903570, 2130904113, 2130904162};
    public static int[] idsd8 = {2130904157};
    /**
     * Its seven values below 16843100 come first, and the rest ascend from 2130903181 to
     * 2130904074 in runs of consecutive values such as 2130903181 to 2130903191, so position and
     * value rise together throughout.
     */
    public static int[] idsf8 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903181,
            2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189, 2130903190,
            2130903191, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903402, 2130903403,
            2130903471, 2130903472, 2130903473, 2130903474, 2130903475, 2130903476, 2130903477, 2130903478, 2130903483,
            2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903490, 2130903491, 2130903494, 2130903584,
            2130903585, 2130903586, 2130903587, 2130903593, 2130903594, 2130903595, 2130903596, 2130903917, 2130903918,
            2130903919, 2130903920, 2130903921, 2130903930, 2130903931, 2130903932, 2130903938, 2130903939, 2130903940,
            2130903992, 2130904000, 2130904040, 2130904041, 2130904042, 2130904043, 2130904044, 2130904045, 2130904046,
            2130904072, 2130904073, 2130904074};
    public static int[] idsA9 = {16842804, 2130903479, 2130903480};
    /**
     * Its run from 2130903365 to 2130903370 also appears in idsa, as do its values 2130903765,
     * 2130903936, 2130904067 and 2130904190; the arrays share these values but not storage.
     */
    public static int[] idsE9 = {16842927, 16843072, 2130903199, 2130903271, 2130903272, 2130903365, 2130903366,
            2130903367, 2130903368, 2130903369, 2130903370, 2130903765, 2130903767, 2130903822, 2130903831, 2130903884,
            2130903885, 2130903936, 2130904067, 2130904069, 2130904070, 2130904190, 2130904194, 2130904195, 2130904196,
            2130904197, 2130904198, 2130904199, 2130904201, 2130904202};
    public static int[] idsF9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903136};
    /**
     * Eleven values equal to idsS2's entries at indexes 1 through 11, so this array matches a
     * slice of that one, while each keeps its own contents.
     */
    public static int[] idsO9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840};
    public static int[] idsP9 = {16842960, 2130903119, 2130903359, 2130903360, 2130903458, 2130903678, 2130903874,
            2130903922, 2130904039, 2130904232, 2130904234};
    public static int[] idsQ9 = {2130903362, 2130903956, 2130903957, 2130903958, 2130903959};
    public static int[] idsR9 = {16842752, 16842970, 2130903906, 2130903909, 2130904164};
    public static int[] idsS9 = {16842964, 2130903136, 2130903137};
    /**
     * A single value, 16842948, which also opens idsp2, idsq2, idss2, idsX2 and idsU5.
     */
    public static int[] idsT9 = {16842948};
    /**
     * Its first value, 16842960, also appears in idsi, idsf7 and idsR4, and its last two values,
     * 16842994 and 16842995, are consecutive.
     */
    public static int[] idsU9 = {16842960, 16842994, 16842995};

}
