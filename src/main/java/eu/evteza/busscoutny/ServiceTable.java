/*
 * Holds fixed lookup data only: each public array is a list of five-element rows, each pairing a
 * string group key and an integer position with a string stop key and two signed integers. There
 * are no methods to read or change the rows. Every cell is typed Object, so the int literals are
 * autoboxed to Integer, and a reader must cast each column back, e.g. (String) row[2] and
 * (Integer) row[3]; casting a position to String throws ClassCastException. The same stop key
 * often recurs across arrays, frequently as the last row of one array and the first of another, so
 * rows from different arrays can be matched on column 2. The fields are final only as references,
 * so any code that writes into a row changes it for every reader in the process.
 */
package eu.evteza.busscoutny;

/**
 * Static row tables, one array per group.
 * Each row = {group key, index, stop key, int, int}.
 */
public final class ServiceTable {

    /**
     * Two group keys share this array. SU1_14668 covers positions 0 to 11, and SU1_14688 continues
     * at 12 without restarting, so the position column runs 0 to 37 across the whole array and
     * equals each row's array index. Code that splits rows by group must read column 0 rather than
     * assume one key per array. Every offset here is 0, and the last key, MTA_142, follows MTA_139
     * with no rows for 140 or 141.
     */
    public static final Object[][] SU1_ROWS = {
        new Object[]{"SU1_14668", 0, "MTA_101", 0, 0},
        new Object[]{"SU1_14668", 1, "MTA_103", 0, 0},
        new Object[]{"SU1_14668", 2, "MTA_104", 0, 0},
        new Object[]{"SU1_14668", 3, "MTA_106", 0, 0},
        new Object[]{"SU1_14668", 4, "MTA_107", 0, 0},
        new Object[]{"SU1_14668", 5, "MTA_108", 0, 0},
        new Object[]{"SU1_14668", 6, "MTA_109", 0, 0},
        new Object[]{"SU1_14668", 7, "MTA_110", 0, 0},
        new Object[]{"SU1_14668", 8, "MTA_111", 0, 0},
        new Object[]{"SU1_14668", 9, "MTA_112", 0, 0},
        new Object[]{"SU1_14668", 10, "MTA_113", 0, 0},
        new Object[]{"SU1_14668", 11, "MTA_114", 0, 0},

        new Object[]{"SU1_14688", 12, "MTA_115", 0, 0},
        new Object[]{"SU1_14688", 13, "MTA_116", 0, 0},
        new Object[]{"SU1_14688", 14, "MTA_117", 0, 0},
        new Object[]{"SU1_14688", 15, "MTA_118", 0, 0},
        new Object[]{"SU1_14688", 16, "MTA_119", 0, 0},
        new Object[]{"SU1_14688", 17, "MTA_120", 0, 0},
        new Object[]{"SU1_14688", 18, "MTA_121", 0, 0},
        new Object[]{"SU1_14688", 19, "MTA_122", 0, 0},
        new Object[]{"SU1_14688", 20, "MTA_123", 0, 0},
        new Object[]{"SU1_14688", 21, "MTA_124", 0, 0},
        new Object[]{"SU1_14688", 22, "MTA_125", 0, 0},
        new Object[]{"SU1_14688", 23, "MTA_126", 0, 0},
        new Object[]{"SU1_14688", 24, "MTA_127", 0, 0},
        new Object[]{"SU1_14688", 25, "MTA_128", 0, 0},
        new Object[]{"SU1_14688", 26, "MTA_129", 0, 0},
        new Object[]{"SU1_14688", 27, "MTA_130", 0, 0},
        new Object[]{"SU1_14688", 28, "MTA_131", 0, 0},
        new Object[]{"SU1_14688", 29, "MTA_132", 0, 0},
        new Object[]{"SU1_14688", 30, "MTA_133", 0, 0},
        new Object[]{"SU1_14688", 31, "MTA_134", 0, 0},
        new Object[]{"SU1_14688", 32, "MTA_135", 0, 0},
        new Object[]{"SU1_14688", 33, "MTA_136", 0, 0},
        new Object[]{"SU1_14688", 34, "MTA_137", 0, 0},
        new Object[]{"SU1_14688", 35, "MTA_138", 0, 0},
        new Object[]{"SU1_14688", 36, "MTA_139", 0, 0},
        new Object[]{"SU1_14688", 37, "MTA_142", 0, 0}
    };

    /**
     * Positions jump from 0 straight to 10, so position and array index differ here: MTA_204 has
     * position 10 but sits at array index 1. Column 3 holds -4 for MTA_204 to MTA_215, and column
     * 4 holds -3 for MTA_216 to MTA_222; MTA_213 and MTA_214 carry -4 in both. The final row,
     * MTA_120, is the same stop SU1_ROWS holds at position 17.
     */
    public static final Object[][] SU2_14734_ROWS = {
        new Object[]{"SU2_14734", 0, "MTA_201", 0, 0},
        new Object[]{"SU2_14734", 10, "MTA_204", -4, 0}, new Object[]{"SU2_14734", 11, "MTA_205", -4, 0},
        new Object[]{"SU2_14734", 12, "MTA_206", -4, 0}, new Object[]{"SU2_14734", 13, "MTA_207", -4, 0},
        new Object[]{"SU2_14734", 14, "MTA_208", -4, 0}, new Object[]{"SU2_14734", 15, "MTA_209", -4, 0},
        new Object[]{"SU2_14734", 16, "MTA_210", -4, 0}, new Object[]{"SU2_14734", 17, "MTA_211", -4, 0},
        new Object[]{"SU2_14734", 18, "MTA_212", -4, 0}, new Object[]{"SU2_14734", 19, "MTA_213", -4, -4},
        new Object[]{"SU2_14734", 20, "MTA_214", -4, -4},
        new Object[]{"SU2_14734", 21, "MTA_215", -4, 0},
        new Object[]{"SU2_14734", 22, "MTA_216", 0, -3}, new Object[]{"SU2_14734", 23, "MTA_217", 0, -3},
        new Object[]{"SU2_14734", 24, "MTA_218", 0, -3}, new Object[]{"SU2_14734", 25, "MTA_219", 0, -3},
        new Object[]{"SU2_14734", 26, "MTA_220", 0, -3}, new Object[]{"SU2_14734", 27, "MTA_221", 0, -3},
        new Object[]{"SU2_14734", 28, "MTA_222", 0, -3},
        new Object[]{"SU2_14734", 29, "MTA_224", 0, 0}, new Object[]{"SU2_14734", 30, "MTA_225", 0, 0},
        new Object[]{"SU2_14734", 31, "MTA_226", 0, 0}, new Object[]{"SU2_14734", 32, "MTA_227", 0, 0},
        new Object[]{"SU2_14734", 33, "MTA_120", 0, 0}
    };

    /**
     * Starts at position 28 rather than 0, on MTA_137, which SU1_ROWS lists at position 34, so
     * positions are not renumbered when a group picks up on another group's stop. Column 4 holds 3
     * for MTA_233 to MTA_239, except MTA_235, which holds 9. From MTA_241 on, column 3 holds -3
     * instead. There is no MTA_240 row between MTA_239 and MTA_241.
     */
    public static final Object[][] SU2_2_ROWS = {
        new Object[]{"SU2_2", 28, "MTA_137", 0, 0},
        new Object[]{"SU2_2", 29, "MTA_228", 0, 0}, new Object[]{"SU2_2", 30, "MTA_229", 0, 0},
        new Object[]{"SU2_2", 31, "MTA_230", 0, 0}, new Object[]{"SU2_2", 32, "MTA_231", 0, 0},
        new Object[]{"SU2_2", 33, "MTA_232", 0, 0},
        new Object[]{"SU2_2", 34, "MTA_233", 0, 3}, new Object[]{"SU2_2", 35, "MTA_234", 0, 3},
        new Object[]{"SU2_2", 36, "MTA_235", 0, 9}, new Object[]{"SU2_2", 37, "MTA_236", 0, 3},
        new Object[]{"SU2_2", 38, "MTA_237", 0, 3}, new Object[]{"SU2_2", 39, "MTA_238", 0, 3},
        new Object[]{"SU2_2", 40, "MTA_239", 0, 3},
        new Object[]{"SU2_2", 41, "MTA_241", -3, 0}, new Object[]{"SU2_2", 42, "MTA_242", -3, 0},
        new Object[]{"SU2_2", 43, "MTA_243", -3, 0}, new Object[]{"SU2_2", 44, "MTA_244", -3, 0},
        new Object[]{"SU2_2", 45, "MTA_245", -3, 0}, new Object[]{"SU2_2", 46, "MTA_246", -3, 0},
        new Object[]{"SU2_2", 47, "MTA_247", -3, 0}
    };

    /**
     * The first row repeats MTA_239 with the same offsets (0, 3) as SU2_2, but at position 41, one
     * past the 40 that SU2_2 gives that stop. Positions for one stop can therefore differ between
     * arrays, so a join on position alone would not line them up, while matching on column 2 does.
     * Column 4 stays at 3 for all eleven rows.
     */
    public static final Object[][] SU2_14758_ROWS = {
        new Object[]{"SU2_14758", 41, "MTA_239", 0, 3},
        new Object[]{"SU2_14758", 42, "MTA_248", 0, 3}, new Object[]{"SU2_14758", 43, "MTA_249", 0, 3},
        new Object[]{"SU2_14758", 44, "MTA_250", 0, 3}, new Object[]{"SU2_14758", 45, "MTA_251", 0, 3},
        new Object[]{"SU2_14758", 46, "MTA_252", 0, 3}, new Object[]{"SU2_14758", 47, "MTA_253", 0, 3},
        new Object[]{"SU2_14758", 48, "MTA_254", 0, 3}, new Object[]{"SU2_14758", 49, "MTA_255", 0, 3},
        new Object[]{"SU2_14758", 50, "MTA_256", 0, 3}, new Object[]{"SU2_14758", 51, "MTA_257", 0, 3}
    };

    /**
     * A three-row group whose last stop, MTA_224, is the stop SU2_14734 holds at position 29; here
     * it has position 2 and zero offsets. The field name carries no numeric suffix, but every row
     * holds the single key SU3_14802, so a lookup by key must use column 0.
     */
    public static final Object[][] SU3_ROWS = {
        new Object[]{"SU3_14802", 0, "MTA_301", 0, 0},
        new Object[]{"SU3_14802", 1, "MTA_302", 0, 0},
        new Object[]{"SU3_14802", 2, "MTA_224", 0, 0}
    };

    /**
     * Positions start at 1, not 0, and run without gaps to 46, so array index i holds position i +
     * 1 throughout this array. Stop keys leave their numeric series twice, jumping from MTA_415 to
     * MTA_621 and later from MTA_640 back to MTA_418, so key order is not row order. Offsets
     * appear only from MTA_234 on. Column 3 steps 3, 2, 1, 0 from MTA_237 to MTA_248, while column
     * 4 holds -2 or -3, except MTA_235, which holds 3.
     */
    public static final Object[][] SU4_14888_ROWS = {
        new Object[]{"SU4_14888", 1, "MTA_401", 0, 0},
        new Object[]{"SU4_14888", 2, "MTA_402", 0, 0},
        new Object[]{"SU4_14888", 3, "MTA_405", 0, 0},
        new Object[]{"SU4_14888", 4, "MTA_406", 0, 0},
        new Object[]{"SU4_14888", 5, "MTA_407", 0, 0},
        new Object[]{"SU4_14888", 6, "MTA_408", 0, 0},
        new Object[]{"SU4_14888", 7, "MTA_409", 0, 0},
        new Object[]{"SU4_14888", 8, "MTA_410", 0, 0},
        new Object[]{"SU4_14888", 9, "MTA_411", 0, 0},
        new Object[]{"SU4_14888", 10, "MTA_412", 0, 0},
        new Object[]{"SU4_14888", 11, "MTA_413", 0, 0},
        new Object[]{"SU4_14888", 12, "MTA_414", 0, 0},
        new Object[]{"SU4_14888", 13, "MTA_415", 0, 0},
        new Object[]{"SU4_14888", 14, "MTA_621", 0, 0},
        new Object[]{"SU4_14888", 15, "MTA_622", 0, 0},
        new Object[]{"SU4_14888", 16, "MTA_623", 0, 0},
        new Object[]{"SU4_14888", 17, "MTA_624", 0, 0},
        new Object[]{"SU4_14888", 18, "MTA_625", 0, 0},
        new Object[]{"SU4_14888", 19, "MTA_626", 0, 0},
        new Object[]{"SU4_14888", 20, "MTA_627", 0, 0},
        new Object[]{"SU4_14888", 21, "MTA_628", 0, 0},
        new Object[]{"SU4_14888", 22, "MTA_629", 0, 0},
        new Object[]{"SU4_14888", 23, "MTA_630", 0, 0},
        new Object[]{"SU4_14888", 24, "MTA_631", 0, 0},
        new Object[]{"SU4_14888", 25, "MTA_632", 0, 0},
        new Object[]{"SU4_14888", 26, "MTA_633", 0, 0},
        new Object[]{"SU4_14888", 27, "MTA_634", 0, 0},
        new Object[]{"SU4_14888", 28, "MTA_635", 0, 0},
        new Object[]{"SU4_14888", 29, "MTA_636", 0, 0},
        new Object[]{"SU4_14888", 30, "MTA_637", 0, 0},
        new Object[]{"SU4_14888", 31, "MTA_638", 0, 0},
        new Object[]{"SU4_14888", 32, "MTA_639", 0, 0},
        new Object[]{"SU4_14888", 33, "MTA_640", 0, 0},
        new Object[]{"SU4_14888", 34, "MTA_418", 0, 0},
        new Object[]{"SU4_14888", 35, "MTA_419", 0, 0},
        new Object[]{"SU4_14888", 36, "MTA_420", 0, 0},
        new Object[]{"SU4_14888", 37, "MTA_423", 0, 0},
        new Object[]{"SU4_14888", 38, "MTA_234", 3, -2}, new Object[]{"SU4_14888", 39, "MTA_235", 3, 3},
        new Object[]{"SU4_14888", 40, "MTA_236", 3, -2}, new Object[]{"SU4_14888", 41, "MTA_237", 3, -2},
        new Object[]{"SU4_14888", 42, "MTA_238", 2, -3}, new Object[]{"SU4_14888", 43, "MTA_239", 1, -3},
        new Object[]{"SU4_14888", 44, "MTA_248", 0, -3}, new Object[]{"SU4_14888", 45, "MTA_249", 0, -3},
        new Object[]{"SU4_14888", 46, "MTA_250", 0, -3}
    };

    /**
     * Begins on MTA_250 with offsets (0, -3), the same stop and offsets as the last row of
     * SU4_14888, but at position 26 instead of 46. Every row here keeps column 4 at -3 through
     * MTA_257. SU2_14758 lists the same stops MTA_250 to MTA_257 with 3 in that column.
     */
    public static final Object[][] SU4_14908_ROWS = {
        new Object[]{"SU4_14908", 26, "MTA_250", 0, -3},
        new Object[]{"SU4_14908", 27, "MTA_251", 0, -3}, new Object[]{"SU4_14908", 28, "MTA_252", 0, -3},
        new Object[]{"SU4_14908", 29, "MTA_253", 0, -3}, new Object[]{"SU4_14908", 30, "MTA_254", 0, -3},
        new Object[]{"SU4_14908", 31, "MTA_255", 0, -3}, new Object[]{"SU4_14908", 32, "MTA_256", 0, -3},
        new Object[]{"SU4_14908", 33, "MTA_257", 0, -3}
    };

    /**
     * Three rows at positions 10 to 12 covering MTA_415, MTA_416 and MTA_621. SU4_14888 goes from
     * MTA_415 directly to MTA_621, so MTA_416 is the one stop these rows add between the two.
     * MTA_416 is also the final stop of SU5_14977.
     */
    public static final Object[][] SU4_14935_ROWS = {
        new Object[]{"SU4_14935", 10, "MTA_415", 0, 0},
        new Object[]{"SU4_14935", 11, "MTA_416", 0, 0},
        new Object[]{"SU4_14935", 12, "MTA_621", 0, 0}
    };

    /**
     * Offsets begin at MTA_213, where column 3 is 2 rather than the 4 of the next four rows.
     * Column 3 drops to 0 from MTA_218, while column 4 stays 4 through MTA_222. SU2_14734 lists
     * MTA_213 to MTA_222 with negative values in these columns; for example, MTA_216 is (0, -3)
     * there against (4, 4) here. The sign of a column can therefore differ by group for the same
     * stop.
     */
    public static final Object[][] SU5_14977_ROWS = {
        new Object[]{"SU5_14977", 0, "MTA_501", 0, 0}, new Object[]{"SU5_14977", 1, "MTA_502", 0, 0},
        new Object[]{"SU5_14977", 2, "MTA_503", 0, 0}, new Object[]{"SU5_14977", 3, "MTA_504", 0, 0},
        new Object[]{"SU5_14977", 4, "MTA_505", 0, 0},
        new Object[]{"SU5_14977", 5, "MTA_213", 2, 4}, new Object[]{"SU5_14977", 6, "MTA_214", 4, 4},
        new Object[]{"SU5_14977", 7, "MTA_215", 4, 4}, new Object[]{"SU5_14977", 8, "MTA_216", 4, 4},
        new Object[]{"SU5_14977", 9, "MTA_217", 4, 4}, new Object[]{"SU5_14977", 10, "MTA_218", 0, 4},
        new Object[]{"SU5_14977", 11, "MTA_219", 0, 4}, new Object[]{"SU5_14977", 12, "MTA_220", 0, 4},
        new Object[]{"SU5_14977", 13, "MTA_221", 0, 4}, new Object[]{"SU5_14977", 14, "MTA_222", 0, 4},
        new Object[]{"SU5_14977", 15, "MTA_416", 0, 0}
    };

    /**
     * Ten rows, MTA_204 to MTA_213, each with column 3 equal to 4 and column 4 equal to 0.
     * SU2_14734 lists the same ten stops with -4 in column 3, so offsets must be read per row, not
     * per stop key. MTA_213 also appears in SU5_14977, with (2, 4).
     */
    public static final Object[][] SU5_14993_ROWS = {
        new Object[]{"SU5_14993", 0, "MTA_204", 4, 0}, new Object[]{"SU5_14993", 1, "MTA_205", 4, 0},
        new Object[]{"SU5_14993", 2, "MTA_206", 4, 0}, new Object[]{"SU5_14993", 3, "MTA_207", 4, 0},
        new Object[]{"SU5_14993", 4, "MTA_208", 4, 0}, new Object[]{"SU5_14993", 5, "MTA_209", 4, 0},
        new Object[]{"SU5_14993", 6, "MTA_210", 4, 0}, new Object[]{"SU5_14993", 7, "MTA_211", 4, 0},
        new Object[]{"SU5_14993", 8, "MTA_212", 4, 0}, new Object[]{"SU5_14993", 9, "MTA_213", 4, 0}
    };

    /**
     * Starts at position 12 on MTA_239 and follows it with MTA_241 to MTA_247, the same keys SU2_2
     * lists at positions 40 to 47. Column 3 is 3 in every row here, where SU2_2 has -3 for MTA_241
     * onward. MTA_239 carries (3, 0) here against (0, 3) in SU2_2.
     */
    public static final Object[][] SU5_15021_ROWS = {
        new Object[]{"SU5_15021", 12, "MTA_239", 3, 0}, new Object[]{"SU5_15021", 13, "MTA_241", 3, 0},
        new Object[]{"SU5_15021", 14, "MTA_242", 3, 0}, new Object[]{"SU5_15021", 15, "MTA_243", 3, 0},
        new Object[]{"SU5_15021", 16, "MTA_244", 3, 0}, new Object[]{"SU5_15021", 17, "MTA_245", 3, 0},
        new Object[]{"SU5_15021", 18, "MTA_246", 3, 0}, new Object[]{"SU5_15021", 19, "MTA_247", 3, 0}
    };

    /**
     * A single key, SU6_15107, with positions 0 to 18 equal to the array indexes and all offsets
     * 0. MTA_605 and MTA_620 are not listed, so stop key numbers are not dense. The last stop,
     * MTA_621, is shared with SU4_14888 and SU4_14935, where it sits at positions 14 and 12.
     */
    public static final Object[][] SU6_ROWS = {
        new Object[]{"SU6_15107", 0, "MTA_601", 0, 0},
        new Object[]{"SU6_15107", 1, "MTA_602", 0, 0},
        new Object[]{"SU6_15107", 2, "MTA_603", 0, 0},
        new Object[]{"SU6_15107", 3, "MTA_604", 0, 0},
        new Object[]{"SU6_15107", 4, "MTA_606", 0, 0},
        new Object[]{"SU6_15107", 5, "MTA_607", 0, 0},
        new Object[]{"SU6_15107", 6, "MTA_608", 0, 0},
        new Object[]{"SU6_15107", 7, "MTA_609", 0, 0},
        new Object[]{"SU6_15107", 8, "MTA_610", 0, 0},
        new Object[]{"SU6_15107", 9, "MTA_611", 0, 0},
        new Object[]{"SU6_15107", 10, "MTA_612", 0, 0},
        new Object[]{"SU6_15107", 11, "MTA_613", 0, 0},
        new Object[]{"SU6_15107", 12, "MTA_614", 0, 0},
        new Object[]{"SU6_15107", 13, "MTA_615", 0, 0},
        new Object[]{"SU6_15107", 14, "MTA_616", 0, 0},
        new Object[]{"SU6_15107", 15, "MTA_617", 0, 0},
        new Object[]{"SU6_15107", 16, "MTA_618", 0, 0},
        new Object[]{"SU6_15107", 17, "MTA_619", 0, 0},
        new Object[]{"SU6_15107", 18, "MTA_621", 0, 0}
    };

    /**
     * The first three rows each carry a different group key (SU7_15211, SU7_15243 and SU7_15221),
     * and the rest continue under SU7_15221. One array can therefore hold several groups, and code
     * that splits on column 0 will see single-row groups. Positions run 0, 1, 2 and then jump to
     * 11. Stop keys skip MTA_703, MTA_704, MTA_717 and MTA_722.
     */
    public static final Object[][] SU7_ROWS = {
        new Object[]{"SU7_15211", 0, "MTA_701", 0, 0},
        new Object[]{"SU7_15243", 1, "MTA_702", 0, 0},
        new Object[]{"SU7_15221", 2, "MTA_705", 0, 0},
        new Object[]{"SU7_15221", 11, "MTA_706", 0, 0},
        new Object[]{"SU7_15221", 12, "MTA_707", 0, 0},
        new Object[]{"SU7_15221", 13, "MTA_708", 0, 0},
        new Object[]{"SU7_15221", 14, "MTA_709", 0, 0},
        new Object[]{"SU7_15221", 15, "MTA_710", 0, 0},
        new Object[]{"SU7_15221", 16, "MTA_711", 0, 0},
        new Object[]{"SU7_15221", 17, "MTA_712", 0, 0},
        new Object[]{"SU7_15221", 18, "MTA_713", 0, 0},
        new Object[]{"SU7_15221", 19, "MTA_714", 0, 0},
        new Object[]{"SU7_15221", 20, "MTA_715", 0, 0},
        new Object[]{"SU7_15221", 21, "MTA_716", 0, 0},
        new Object[]{"SU7_15221", 22, "MTA_718", 0, 0},
        new Object[]{"SU7_15221", 23, "MTA_719", 0, 0},
        new Object[]{"SU7_15221", 24, "MTA_720", 0, 0},
        new Object[]{"SU7_15221", 25, "MTA_721", 0, 0},
        new Object[]{"SU7_15221", 26, "MTA_723", 0, 0},
        new Object[]{"SU7_15221", 27, "MTA_724", 0, 0},
        new Object[]{"SU7_15221", 28, "MTA_725", 0, 0}
    };

    /**
     * Positions skip twice, from 4 to 10 and from 28 to 35, so the 28 rows end at position 38. The
     * block MTA_A12 to MTA_A24 holds (-3, -2) in every row. BDF_1 lists MTA_A14 to MTA_A24 with
     * (3, 2), the same stops with both offsets negated. The group ends on MTA_E01, after MTA_A34.
     */
    public static final Object[][] ACE_1_ROWS = {
        new Object[]{"ACE_1", 0, "MTA_A02", 0, 0},
        new Object[]{"ACE_1", 1, "MTA_A03", 0, 0},
        new Object[]{"ACE_1", 2, "MTA_A05", 0, 0},
        new Object[]{"ACE_1", 3, "MTA_A06", 0, 0},
        new Object[]{"ACE_1", 4, "MTA_A07", 0, 0},
        new Object[]{"ACE_1", 10, "MTA_A09", 0, 0},
        new Object[]{"ACE_1", 11, "MTA_A10", 0, 0},
        new Object[]{"ACE_1", 12, "MTA_A11", 0, 0},
        new Object[]{"ACE_1", 13, "MTA_A12", -3, -2},
        new Object[]{"ACE_1", 14, "MTA_A14", -3, -2},
        new Object[]{"ACE_1", 15, "MTA_A15", -3, -2},
        new Object[]{"ACE_1", 16, "MTA_A16", -3, -2},
        new Object[]{"ACE_1", 17, "MTA_A17", -3, -2},
        new Object[]{"ACE_1", 18, "MTA_A18", -3, -2},
        new Object[]{"ACE_1", 19, "MTA_A19", -3, -2},
        new Object[]{"ACE_1", 20, "MTA_A20", -3, -2},
        new Object[]{"ACE_1", 21, "MTA_A21", -3, -2},
        new Object[]{"ACE_1", 22, "MTA_A22", -3, -2},
        new Object[]{"ACE_1", 23, "MTA_A24", -3, -2},
        new Object[]{"ACE_1", 24, "MTA_A25", 0, 0},
        new Object[]{"ACE_1", 25, "MTA_A27", 0, 0},
        new Object[]{"ACE_1", 26, "MTA_A28", 0, 0},
        new Object[]{"ACE_1", 27, "MTA_A30", 0, 0},
        new Object[]{"ACE_1", 28, "MTA_A31", 0, 0},
        new Object[]{"ACE_1", 35, "MTA_A32", 0, 0},
        new Object[]{"ACE_1", 36, "MTA_A33", 0, 0},
        new Object[]{"ACE_1", 37, "MTA_A34", 0, 0},
        new Object[]{"ACE_1", 38, "MTA_E01", 0, 0}
    };

    /**
     * Begins at position 8 on MTA_A34, which ACE_1 holds at position 37, and jumps from 12 to 18
     * between MTA_A41 and MTA_A42. All offsets are 0. The last stop, MTA_A61, is the first stop of
     * ACE_4, ACE_5 and ACE_6, each of which restarts at position 4.
     */
    public static final Object[][] ACE_2_ROWS = {
        new Object[]{"ACE_2", 8, "MTA_A34", 0, 0},
        new Object[]{"ACE_2", 9, "MTA_A36", 0, 0},
        new Object[]{"ACE_2", 10, "MTA_A38", 0, 0},
        new Object[]{"ACE_2", 11, "MTA_A40", 0, 0},
        new Object[]{"ACE_2", 12, "MTA_A41", 0, 0},
        new Object[]{"ACE_2", 18, "MTA_A42", 0, 0},
        new Object[]{"ACE_2", 19, "MTA_A43", 0, 0},
        new Object[]{"ACE_2", 20, "MTA_A44", 0, 0},
        new Object[]{"ACE_2", 21, "MTA_A45", 0, 0},
        new Object[]{"ACE_2", 22, "MTA_A46", 0, 0},
        new Object[]{"ACE_2", 23, "MTA_A47", 0, 0},
        new Object[]{"ACE_2", 24, "MTA_A48", 0, 0},
        new Object[]{"ACE_2", 25, "MTA_A49", 0, 0},
        new Object[]{"ACE_2", 26, "MTA_A50", 0, 0},
        new Object[]{"ACE_2", 27, "MTA_A51", 0, 0},
        new Object[]{"ACE_2", 28, "MTA_A52", 0, 0},
        new Object[]{"ACE_2", 29, "MTA_A53", 0, 0},
        new Object[]{"ACE_2", 30, "MTA_A54", 0, 0},
        new Object[]{"ACE_2", 31, "MTA_A55", 0, 0},
        new Object[]{"ACE_2", 32, "MTA_A57", 0, 0},
        new Object[]{"ACE_2", 33, "MTA_A59", 0, 0},
        new Object[]{"ACE_2", 34, "MTA_A60", 0, 0},
        new Object[]{"ACE_2", 35, "MTA_A61", 0, 0}
    };

    /**
     * Five rows on MTA_H04 and MTA_H12 to MTA_H15. Column 3 is -3 for the first two rows and
     * column 4 is -3 from MTA_H12 on, so MTA_H12 is the one row negative in both. SUS_3 lists
     * exactly these stops with 4 wherever this group has -3. MTA_H04 sits at position 24 here but
     * at position 7 in ACE_5, with zero offsets there.
     */
    public static final Object[][] ACE_3_ROWS = {
        new Object[]{"ACE_3", 24, "MTA_H04", -3, 0},
        new Object[]{"ACE_3", 25, "MTA_H12", -3, -3},
        new Object[]{"ACE_3", 26, "MTA_H13", 0, -3},
        new Object[]{"ACE_3", 27, "MTA_H14", 0, -3},
        new Object[]{"ACE_3", 28, "MTA_H15", 0, -3}
    };

    /**
     * Four rows from MTA_A61 at position 4 to MTA_A65, all with zero offsets. There is no row for
     * MTA_A62.
     */
    public static final Object[][] ACE_4_ROWS = {
        new Object[]{"ACE_4", 4, "MTA_A61", 0, 0},
        new Object[]{"ACE_4", 5, "MTA_A63", 0, 0},
        new Object[]{"ACE_4", 6, "MTA_A64", 0, 0},
        new Object[]{"ACE_4", 7, "MTA_A65", 0, 0}
    };

    /**
     * Starts on MTA_A61 at position 4, like ACE_4 and ACE_6, then runs MTA_H02 to MTA_H11 without
     * MTA_H05. Its MTA_H04 row is the stop where ACE_3 and SUS_3 start. Its MTA_H02 row is at
     * position 5, one below the position 6 that ACE_6 gives the same stop.
     */
    public static final Object[][] ACE_5_ROWS = {
        new Object[]{"ACE_5", 4, "MTA_A61", 0, 0},
        new Object[]{"ACE_5", 5, "MTA_H02", 0, 0},
        new Object[]{"ACE_5", 6, "MTA_H03", 0, 0},
        new Object[]{"ACE_5", 7, "MTA_H04", 0, 0},
        new Object[]{"ACE_5", 8, "MTA_H06", 0, 0},
        new Object[]{"ACE_5", 9, "MTA_H07", 0, 0},
        new Object[]{"ACE_5", 10, "MTA_H08", 0, 0},
        new Object[]{"ACE_5", 11, "MTA_H09", 0, 0},
        new Object[]{"ACE_5", 12, "MTA_H10", 0, 0},
        new Object[]{"ACE_5", 13, "MTA_H11", 0, 0}
    };

    /**
     * Three rows: MTA_A61, then MTA_H01 and MTA_H02. ACE_5 goes from MTA_A61 directly to MTA_H02,
     * while this group inserts MTA_H01 first, so MTA_H02 has position 6 here but 5 there.
     */
    public static final Object[][] ACE_6_ROWS = {
        new Object[]{"ACE_6", 4, "MTA_A61", 0, 0},
        new Object[]{"ACE_6", 5, "MTA_H01", 0, 0},
        new Object[]{"ACE_6", 6, "MTA_H02", 0, 0}
    };

    /**
     * Column 4 ranges from 0 at MTA_G07 up to 15 at MTA_G08, holds 9 through most of the G-keys,
     * and holds 6 from MTA_F09 on. Column 3 turns nonzero twice: -3 at MTA_G12 and MTA_G13, and 8
     * at MTA_G19 and MTA_G20. Positions jump from 17 to 25. The last stop, MTA_A25, is also in
     * ACE_1 at position 24, and MTA_D14 is shared with BDF_1.
     */
    public static final Object[][] ACE_7_ROWS = {
        new Object[]{"ACE_7", 0, "MTA_G05", 0, 3},
        new Object[]{"ACE_7", 1, "MTA_G06", 0, 3},
        new Object[]{"ACE_7", 2, "MTA_G07", 0, 0},
        new Object[]{"ACE_7", 3, "MTA_F05", 0, 3},
        new Object[]{"ACE_7", 4, "MTA_F06", 0, 3},
        new Object[]{"ACE_7", 5, "MTA_F07", 0, 3},
        new Object[]{"ACE_7", 6, "MTA_G08", 0, 15},
        new Object[]{"ACE_7", 7, "MTA_G09", 0, 9},
        new Object[]{"ACE_7", 8, "MTA_G10", 0, 9},
        new Object[]{"ACE_7", 9, "MTA_G11", 0, 9},
        new Object[]{"ACE_7", 10, "MTA_G12", -3, 6},
        new Object[]{"ACE_7", 11, "MTA_G13", -3, 6},
        new Object[]{"ACE_7", 12, "MTA_G14", 0, 9},
        new Object[]{"ACE_7", 13, "MTA_G15", 0, 9},
        new Object[]{"ACE_7", 14, "MTA_G16", 0, 9},
        new Object[]{"ACE_7", 15, "MTA_G18", 0, 9},
        new Object[]{"ACE_7", 16, "MTA_G19", 8, 9},
        new Object[]{"ACE_7", 17, "MTA_G20", 8, 9},
        new Object[]{"ACE_7", 25, "MTA_G21", 0, 9},
        new Object[]{"ACE_7", 26, "MTA_F09", 0, 6},
        new Object[]{"ACE_7", 27, "MTA_F11", 0, 6},
        new Object[]{"ACE_7", 28, "MTA_F12", 0, 6},
        new Object[]{"ACE_7", 29, "MTA_D14", 0, 6},
        new Object[]{"ACE_7", 30, "MTA_A25", 0, 0}
    };

    /**
     * Positions jump from 0 to 10 and from 29 to 36. Rows MTA_D13 to MTA_A24 all hold (3, 2), the
     * negation of ACE_1's (-3, -2) on the shared A-keys. The D-keys switch to A-keys at MTA_A14
     * and resume at MTA_D14. The last row, MTA_D17 at position 40, is where BDF_5 starts, at
     * position 15.
     */
    public static final Object[][] BDF_1_ROWS = {
        new Object[]{"BDF_1", 0, "MTA_D01", 0, 0},
        new Object[]{"BDF_1", 10, "MTA_D03", 0, 0},
        new Object[]{"BDF_1", 11, "MTA_D04", 0, 0},
        new Object[]{"BDF_1", 12, "MTA_D05", 0, 0},
        new Object[]{"BDF_1", 13, "MTA_D06", 0, 0},
        new Object[]{"BDF_1", 14, "MTA_D07", 0, 0},
        new Object[]{"BDF_1", 15, "MTA_D08", 0, 0},
        new Object[]{"BDF_1", 16, "MTA_D09", 0, 0},
        new Object[]{"BDF_1", 17, "MTA_D10", 0, 0},
        new Object[]{"BDF_1", 18, "MTA_D11", 0, 0},
        new Object[]{"BDF_1", 19, "MTA_D12", 0, 0},
        new Object[]{"BDF_1", 20, "MTA_D13", 3, 2},
        new Object[]{"BDF_1", 21, "MTA_A14", 3, 2},
        new Object[]{"BDF_1", 22, "MTA_A15", 3, 2},
        new Object[]{"BDF_1", 23, "MTA_A16", 3, 2},
        new Object[]{"BDF_1", 24, "MTA_A17", 3, 2},
        new Object[]{"BDF_1", 25, "MTA_A18", 3, 2},
        new Object[]{"BDF_1", 26, "MTA_A19", 3, 2},
        new Object[]{"BDF_1", 27, "MTA_A20", 3, 2},
        new Object[]{"BDF_1", 28, "MTA_A21", 3, 2},
        new Object[]{"BDF_1", 29, "MTA_A22", 3, 2},
        new Object[]{"BDF_1", 36, "MTA_A24", 3, 2},
        new Object[]{"BDF_1", 37, "MTA_D14", 0, 0},
        new Object[]{"BDF_1", 38, "MTA_D15", 0, 0},
        new Object[]{"BDF_1", 39, "MTA_D16", 0, 0},
        new Object[]{"BDF_1", 40, "MTA_D17", 0, 0}
    };

    /**
     * Starts at position 16 on MTA_D21, which BDF_5 holds at 19. From MTA_R30 on, column 3 is 3
     * and column 4 is -3, except at MTA_D24, where column 4 is -9. MTA_R30 breaks the D-series
     * here. It is also the first stop of BDF_3, the third of NQR_4 and the second of NQR_5.
     */
    public static final Object[][] BDF_2_ROWS = {
        new Object[]{"BDF_2", 16, "MTA_D21", 0, 0},
        new Object[]{"BDF_2", 17, "MTA_D22", 0, 0},
        new Object[]{"BDF_2", 18, "MTA_R30", 3, -3},
        new Object[]{"BDF_2", 19, "MTA_D24", 3, -9},
        new Object[]{"BDF_2", 20, "MTA_D25", 3, -3},
        new Object[]{"BDF_2", 21, "MTA_D26", 3, -3},
        new Object[]{"BDF_2", 22, "MTA_D28", 3, -3},
        new Object[]{"BDF_2", 23, "MTA_D31", 3, -3},
        new Object[]{"BDF_2", 24, "MTA_D35", 3, -3},
        new Object[]{"BDF_2", 25, "MTA_D39", 3, -3},
        new Object[]{"BDF_2", 26, "MTA_D40", 3, -3}
    };

    /**
     * MTA_R30 to MTA_R36 hold 3 in column 3; NQR_4 lists the same seven stops with -3. The
     * remaining rows switch to zero-offset B-keys before ending on MTA_D43. MTA_D43 is also the
     * last stop of BDF_5, NQR_4 and NQR_5.
     */
    public static final Object[][] BDF_3_ROWS = {
        new Object[]{"BDF_3", 21, "MTA_R30", 3, 0},
        new Object[]{"BDF_3", 22, "MTA_R31", 3, 0},
        new Object[]{"BDF_3", 23, "MTA_R32", 3, 0},
        new Object[]{"BDF_3", 24, "MTA_R33", 3, 0},
        new Object[]{"BDF_3", 25, "MTA_R34", 3, 0},
        new Object[]{"BDF_3", 26, "MTA_R35", 3, 0},
        new Object[]{"BDF_3", 27, "MTA_R36", 3, 0},
        new Object[]{"BDF_3", 28, "MTA_B12", 0, 0},
        new Object[]{"BDF_3", 29, "MTA_B13", 0, 0},
        new Object[]{"BDF_3", 30, "MTA_B14", 0, 0},
        new Object[]{"BDF_3", 31, "MTA_B15", 0, 0},
        new Object[]{"BDF_3", 32, "MTA_B16", 0, 0},
        new Object[]{"BDF_3", 33, "MTA_B17", 0, 0},
        new Object[]{"BDF_3", 34, "MTA_B18", 0, 0},
        new Object[]{"BDF_3", 35, "MTA_B19", 0, 0},
        new Object[]{"BDF_3", 36, "MTA_B20", 0, 0},
        new Object[]{"BDF_3", 37, "MTA_B21", 0, 0},
        new Object[]{"BDF_3", 38, "MTA_B22", 0, 0},
        new Object[]{"BDF_3", 39, "MTA_B23", 0, 0},
        new Object[]{"BDF_3", 40, "MTA_D43", 0, 0}
    };

    /**
     * Column 4 goes from -3 at MTA_F05 and MTA_F06 to 9 for MTA_F07, MTA_G08 and MTA_G14. ACE_7
     * holds 3 for MTA_F05 to MTA_F07. The keys jump from MTA_G08 to MTA_G14, then pass through
     * even-numbered B-keys. The group ends on MTA_D15, which is shared with BDF_1 and BDF_7.
     */
    public static final Object[][] BDF_4_ROWS = {
        new Object[]{"BDF_4", 0, "MTA_F01", 0, 0},
        new Object[]{"BDF_4", 1, "MTA_F02", 0, 0},
        new Object[]{"BDF_4", 2, "MTA_F03", 0, 0},
        new Object[]{"BDF_4", 3, "MTA_F04", 0, 0},
        new Object[]{"BDF_4", 4, "MTA_F05", 0, -3},
        new Object[]{"BDF_4", 5, "MTA_F06", 0, -3},
        new Object[]{"BDF_4", 6, "MTA_F07", 0, 9},
        new Object[]{"BDF_4", 7, "MTA_G08", 0, 9},
        new Object[]{"BDF_4", 8, "MTA_G14", 0, 9},
        new Object[]{"BDF_4", 9, "MTA_B04", 0, 0},
        new Object[]{"BDF_4", 10, "MTA_B06", 0, 0},
        new Object[]{"BDF_4", 11, "MTA_B08", 0, 0},
        new Object[]{"BDF_4", 12, "MTA_B10", 0, 0},
        new Object[]{"BDF_4", 13, "MTA_D15", 0, 0}
    };

    /**
     * Starts at position 15 on MTA_D17, the last stop of BDF_1. Column 3 is -3 for MTA_F20 to
     * MTA_F27, except MTA_F23 and MTA_F24, which hold (-2, 3). SUG_1 lists those eight stops with
     * 3 in column 3 and has -3 in column 4 at MTA_F23 and MTA_F24. The final pair, MTA_D42 and
     * MTA_D43, carry -3 in column 4, while NQR_5 holds 3 there for the same pair.
     */
    public static final Object[][] BDF_5_ROWS = {
        new Object[]{"BDF_5", 15, "MTA_D17", 0, 0},
        new Object[]{"BDF_5", 16, "MTA_D18", 0, 0},
        new Object[]{"BDF_5", 17, "MTA_D19", 0, 0},
        new Object[]{"BDF_5", 18, "MTA_D20", 0, 0},
        new Object[]{"BDF_5", 19, "MTA_D21", 0, 0},
        new Object[]{"BDF_5", 20, "MTA_F14", 0, 0},
        new Object[]{"BDF_5", 21, "MTA_F15", 0, 0},
        new Object[]{"BDF_5", 22, "MTA_F16", 0, 0},
        new Object[]{"BDF_5", 23, "MTA_F18", 0, 0},
        new Object[]{"BDF_5", 24, "MTA_A41", 0, 0},
        new Object[]{"BDF_5", 25, "MTA_F20", -3, 0},
        new Object[]{"BDF_5", 26, "MTA_F21", -3, 0},
        new Object[]{"BDF_5", 27, "MTA_F22", -3, 0},
        new Object[]{"BDF_5", 28, "MTA_F23", -2, 3},
        new Object[]{"BDF_5", 29, "MTA_F24", -2, 3},
        new Object[]{"BDF_5", 30, "MTA_F25", -3, 0},
        new Object[]{"BDF_5", 31, "MTA_F26", -3, 0},
        new Object[]{"BDF_5", 32, "MTA_F27", -3, 0},
        new Object[]{"BDF_5", 33, "MTA_F29", 0, 0},
        new Object[]{"BDF_5", 34, "MTA_F30", 0, 0},
        new Object[]{"BDF_5", 35, "MTA_F31", 0, 0},
        new Object[]{"BDF_5", 36, "MTA_F32", 0, 0},
        new Object[]{"BDF_5", 37, "MTA_F33", 0, 0},
        new Object[]{"BDF_5", 38, "MTA_F34", 0, 0},
        new Object[]{"BDF_5", 39, "MTA_F35", 0, 0},
        new Object[]{"BDF_5", 40, "MTA_F36", 0, 0},
        new Object[]{"BDF_5", 41, "MTA_F38", 0, 0},
        new Object[]{"BDF_5", 42, "MTA_F39", 0, 0},
        new Object[]{"BDF_5", 43, "MTA_D42", 0, -3},
        new Object[]{"BDF_5", 44, "MTA_D43", 0, -3}
    };

    /**
     * Seven rows whose stop keys count down from MTA_M11 to MTA_M04, skipping MTA_M07, while
     * positions count up from 0. Sorting these rows by stop key would reverse them; the position
     * column, not the key, matches the array order.
     */
    public static final Object[][] BDF_6_ROWS = {
        new Object[]{"BDF_6", 0, "MTA_M11", 0, 0},
        new Object[]{"BDF_6", 1, "MTA_M10", 0, 0},
        new Object[]{"BDF_6", 2, "MTA_M09", 0, 0},
        new Object[]{"BDF_6", 3, "MTA_M08", 0, 0},
        new Object[]{"BDF_6", 4, "MTA_M06", 0, 0},
        new Object[]{"BDF_6", 5, "MTA_M05", 0, 0},
        new Object[]{"BDF_6", 6, "MTA_M04", 0, 0}
    };

    /**
     * Column 4 is -9 for every G-key from MTA_G08 to MTA_G21, -3 for the F-keys and M-keys, and 0
     * at MTA_D15 and MTA_D21. NQR_6 lists the same thirteen G-keys with zero offsets, so one stop
     * key carries different offsets per group. The M-keys run from MTA_M18 down to MTA_M11, the
     * reverse of SUJ_1's order, and positions jump from 16 to 22.
     */
    public static final Object[][] BDF_7_ROWS = {
        new Object[]{"BDF_7", 0, "MTA_G08", 0, -9},
        new Object[]{"BDF_7", 1, "MTA_G09", 0, -9},
        new Object[]{"BDF_7", 2, "MTA_G10", 0, -9},
        new Object[]{"BDF_7", 3, "MTA_G11", 0, -9},
        new Object[]{"BDF_7", 4, "MTA_G12", 0, -9},
        new Object[]{"BDF_7", 5, "MTA_G13", 0, -9},
        new Object[]{"BDF_7", 6, "MTA_G14", 0, -9},
        new Object[]{"BDF_7", 7, "MTA_G15", 0, -9},
        new Object[]{"BDF_7", 8, "MTA_G16", 0, -9},
        new Object[]{"BDF_7", 9, "MTA_G18", 0, -9},
        new Object[]{"BDF_7", 10, "MTA_G19", 2, -9},
        new Object[]{"BDF_7", 11, "MTA_G20", 2, -9},
        new Object[]{"BDF_7", 12, "MTA_G21", 2, -9},
        new Object[]{"BDF_7", 13, "MTA_F09", 0, -3},
        new Object[]{"BDF_7", 14, "MTA_F11", 0, -3},
        new Object[]{"BDF_7", 15, "MTA_F12", 0, -3},
        new Object[]{"BDF_7", 16, "MTA_D15", 0, 0},
        new Object[]{"BDF_7", 22, "MTA_D21", 0, 0},
        new Object[]{"BDF_7", 23, "MTA_M18", 0, -3},
        new Object[]{"BDF_7", 24, "MTA_M16", 0, -3},
        new Object[]{"BDF_7", 25, "MTA_M14", 0, -3},
        new Object[]{"BDF_7", 26, "MTA_M13", 0, -3},
        new Object[]{"BDF_7", 27, "MTA_M12", 0, -3},
        new Object[]{"BDF_7", 28, "MTA_M11", 0, -3}
    };

    /**
     * Runs twelve zero-offset G-keys from MTA_G22, then MTA_A42, then MTA_F20 to MTA_F27 with
     * column 3 at 3. Column 4 varies within that run: 1 at MTA_F20 and MTA_F21, 0 at MTA_F22, -3
     * at MTA_F23 and MTA_F24, then 0 again. It cannot be treated as constant across a block.
     */
    public static final Object[][] SUG_1_ROWS = {
        new Object[]{"SUG_1", 0, "MTA_G22", 0, 0},
        new Object[]{"SUG_1", 1, "MTA_G24", 0, 0},
        new Object[]{"SUG_1", 2, "MTA_G26", 0, 0},
        new Object[]{"SUG_1", 3, "MTA_G28", 0, 0},
        new Object[]{"SUG_1", 4, "MTA_G29", 0, 0},
        new Object[]{"SUG_1", 5, "MTA_G30", 0, 0},
        new Object[]{"SUG_1", 6, "MTA_G31", 0, 0},
        new Object[]{"SUG_1", 7, "MTA_G32", 0, 0},
        new Object[]{"SUG_1", 8, "MTA_G33", 0, 0},
        new Object[]{"SUG_1", 9, "MTA_G34", 0, 0},
        new Object[]{"SUG_1", 10, "MTA_G35", 0, 0},
        new Object[]{"SUG_1", 11, "MTA_G36", 0, 0},
        new Object[]{"SUG_1", 12, "MTA_A42", 0, 0},
        new Object[]{"SUG_1", 13, "MTA_F20", 3, 1},
        new Object[]{"SUG_1", 14, "MTA_F21", 3, 1},
        new Object[]{"SUG_1", 15, "MTA_F22", 3, 0},
        new Object[]{"SUG_1", 16, "MTA_F23", 3, -3},
        new Object[]{"SUG_1", 17, "MTA_F24", 3, -3},
        new Object[]{"SUG_1", 18, "MTA_F25", 3, 0},
        new Object[]{"SUG_1", 19, "MTA_F26", 3, 0},
        new Object[]{"SUG_1", 20, "MTA_F27", 3, 0}
    };

    /**
     * The first two rows match ACE_7's first two: MTA_G05 and MTA_G06 at positions 0 and 1, each
     * with offsets (0, 3). After them, column 4 is 4 from MTA_M11 through MTA_M18 and 0 everywhere
     * else. BDF_7 lists those M-keys in reverse order with -3.
     */
    public static final Object[][] SUJ_1_ROWS = {
        new Object[]{"SUJ_1", 0, "MTA_G05", 0, 3},
        new Object[]{"SUJ_1", 1, "MTA_G06", 0, 3},
        new Object[]{"SUJ_1", 2, "MTA_J12", 0, 0},
        new Object[]{"SUJ_1", 3, "MTA_J13", 0, 0},
        new Object[]{"SUJ_1", 4, "MTA_J14", 0, 0},
        new Object[]{"SUJ_1", 5, "MTA_J15", 0, 0},
        new Object[]{"SUJ_1", 6, "MTA_J16", 0, 0},
        new Object[]{"SUJ_1", 7, "MTA_J17", 0, 0},
        new Object[]{"SUJ_1", 8, "MTA_J19", 0, 0},
        new Object[]{"SUJ_1", 9, "MTA_J20", 0, 0},
        new Object[]{"SUJ_1", 10, "MTA_J21", 0, 0},
        new Object[]{"SUJ_1", 11, "MTA_J22", 0, 0},
        new Object[]{"SUJ_1", 12, "MTA_J23", 0, 0},
        new Object[]{"SUJ_1", 13, "MTA_J24", 0, 0},
        new Object[]{"SUJ_1", 14, "MTA_J27", 0, 0},
        new Object[]{"SUJ_1", 15, "MTA_J28", 0, 0},
        new Object[]{"SUJ_1", 16, "MTA_J29", 0, 0},
        new Object[]{"SUJ_1", 17, "MTA_J30", 0, 0},
        new Object[]{"SUJ_1", 18, "MTA_J31", 0, 0},
        new Object[]{"SUJ_1", 19, "MTA_M11", 0, 4},
        new Object[]{"SUJ_1", 20, "MTA_M12", 0, 4},
        new Object[]{"SUJ_1", 21, "MTA_M13", 0, 4},
        new Object[]{"SUJ_1", 22, "MTA_M14", 0, 4},
        new Object[]{"SUJ_1", 23, "MTA_M16", 0, 4},
        new Object[]{"SUJ_1", 24, "MTA_M18", 0, 4},
        new Object[]{"SUJ_1", 25, "MTA_M19", 0, 0},
        new Object[]{"SUJ_1", 26, "MTA_M20", 0, 0},
        new Object[]{"SUJ_1", 27, "MTA_M21", 0, 0},
        new Object[]{"SUJ_1", 28, "MTA_M22", 0, 0},
        new Object[]{"SUJ_1", 29, "MTA_M23", 0, 0}
    };

    /**
     * Twenty-four L-keys at positions 0 to 23, each position equal to its array index, with all
     * offsets 0. Keys MTA_L04, MTA_L07, MTA_L09, MTA_L18 and MTA_L23 are skipped, so the numeric
     * part of a key is not its position.
     */
    public static final Object[][] SUL_1_ROWS = {
        new Object[]{"SUL_1", 0, "MTA_L01", 0, 0},
        new Object[]{"SUL_1", 1, "MTA_L02", 0, 0},
        new Object[]{"SUL_1", 2, "MTA_L03", 0, 0},
        new Object[]{"SUL_1", 3, "MTA_L05", 0, 0},
        new Object[]{"SUL_1", 4, "MTA_L06", 0, 0},
        new Object[]{"SUL_1", 5, "MTA_L08", 0, 0},
        new Object[]{"SUL_1", 6, "MTA_L10", 0, 0},
        new Object[]{"SUL_1", 7, "MTA_L11", 0, 0},
        new Object[]{"SUL_1", 8, "MTA_L12", 0, 0},
        new Object[]{"SUL_1", 9, "MTA_L13", 0, 0},
        new Object[]{"SUL_1", 10, "MTA_L14", 0, 0},
        new Object[]{"SUL_1", 11, "MTA_L15", 0, 0},
        new Object[]{"SUL_1", 12, "MTA_L16", 0, 0},
        new Object[]{"SUL_1", 13, "MTA_L17", 0, 0},
        new Object[]{"SUL_1", 14, "MTA_L19", 0, 0},
        new Object[]{"SUL_1", 15, "MTA_L20", 0, 0},
        new Object[]{"SUL_1", 16, "MTA_L21", 0, 0},
        new Object[]{"SUL_1", 17, "MTA_L22", 0, 0},
        new Object[]{"SUL_1", 18, "MTA_L24", 0, 0},
        new Object[]{"SUL_1", 19, "MTA_L25", 0, 0},
        new Object[]{"SUL_1", 20, "MTA_L26", 0, 0},
        new Object[]{"SUL_1", 21, "MTA_L27", 0, 0},
        new Object[]{"SUL_1", 22, "MTA_L28", 0, 0},
        new Object[]{"SUL_1", 23, "MTA_L29", 0, 0}
    };

    /**
     * Twenty-three R-keys at positions 0 to 22, all with zero offsets. MTA_R11 is also the stop
     * where NQR_6 ends. MTA_R22, at position 21 here, is where NQR_3 begins, at position 6.
     */
    public static final Object[][] NQR_1_ROWS = {
        new Object[]{"NQR_1", 0, "MTA_R01", 0, 0},
        new Object[]{"NQR_1", 1, "MTA_R03", 0, 0},
        new Object[]{"NQR_1", 2, "MTA_R04", 0, 0},
        new Object[]{"NQR_1", 3, "MTA_R05", 0, 0},
        new Object[]{"NQR_1", 4, "MTA_R06", 0, 0},
        new Object[]{"NQR_1", 5, "MTA_R08", 0, 0},
        new Object[]{"NQR_1", 6, "MTA_R09", 0, 0},
        new Object[]{"NQR_1", 7, "MTA_R11", 0, 0},
        new Object[]{"NQR_1", 8, "MTA_R13", 0, 0},
        new Object[]{"NQR_1", 9, "MTA_R14", 0, 0},
        new Object[]{"NQR_1", 10, "MTA_R15", 0, 0},
        new Object[]{"NQR_1", 11, "MTA_R16", 0, 0},
        new Object[]{"NQR_1", 12, "MTA_R17", 0, 0},
        new Object[]{"NQR_1", 13, "MTA_R18", 0, 0},
        new Object[]{"NQR_1", 14, "MTA_R19", 0, 0},
        new Object[]{"NQR_1", 15, "MTA_R20", 0, 0},
        new Object[]{"NQR_1", 16, "MTA_R21", 0, 0},
        new Object[]{"NQR_1", 17, "MTA_R22", 0, 0},
        new Object[]{"NQR_1", 18, "MTA_R23", 0, 0},
        new Object[]{"NQR_1", 19, "MTA_R24", 0, 0},
        new Object[]{"NQR_1", 20, "MTA_R25", 0, 0},
        new Object[]{"NQR_1", 21, "MTA_R26", 0, 0},
        new Object[]{"NQR_1", 22, "MTA_R27", 0, 0}
    };

    /**
     * Five zero-offset rows from MTA_R41 to MTA_R45. MTA_R41 also sits at position 11 in NQR_4,
     * where N-keys follow it instead.
     */
    public static final Object[][] NQR_2_ROWS = {
        new Object[]{"NQR_2", 0, "MTA_R41", 0, 0},
        new Object[]{"NQR_2", 1, "MTA_R42", 0, 0},
        new Object[]{"NQR_2", 2, "MTA_R43", 0, 0},
        new Object[]{"NQR_2", 3, "MTA_R44", 0, 0},
        new Object[]{"NQR_2", 4, "MTA_R45", 0, 0}
    };

    /**
     * Three rows linking MTA_R22 through MTA_Q01 to MTA_R31, starting at position 6. MTA_Q01 is
     * the first stop of NQR_5, where it has column 3 at -3 and position 3, against 0 and 7 here.
     */
    public static final Object[][] NQR_3_ROWS = {
        new Object[]{"NQR_3", 6, "MTA_R22", 0, 0},
        new Object[]{"NQR_3", 7, "MTA_Q01", 0, 0},
        new Object[]{"NQR_3", 8, "MTA_R31", 0, 0}
    };

    /**
     * MTA_R30 to MTA_R36 hold -3 in column 3, the negation of BDF_3's 3 on the same keys. The
     * group then runs through R-keys and N-keys and ends on MTA_D43. Positions go from 0 to 21
     * without gaps, so each equals its array index.
     */
    public static final Object[][] NQR_4_ROWS = {
        new Object[]{"NQR_4", 0, "MTA_R28", 0, 0},
        new Object[]{"NQR_4", 1, "MTA_R29", 0, 0},
        new Object[]{"NQR_4", 2, "MTA_R30", -3, 0},
        new Object[]{"NQR_4", 3, "MTA_R31", -3, 0},
        new Object[]{"NQR_4", 4, "MTA_R32", -3, 0},
        new Object[]{"NQR_4", 5, "MTA_R33", -3, 0},
        new Object[]{"NQR_4", 6, "MTA_R34", -3, 0},
        new Object[]{"NQR_4", 7, "MTA_R35", -3, 0},
        new Object[]{"NQR_4", 8, "MTA_R36", -3, 0},
        new Object[]{"NQR_4", 9, "MTA_R39", 0, 0},
        new Object[]{"NQR_4", 10, "MTA_R40", 0, 0},
        new Object[]{"NQR_4", 11, "MTA_R41", 0, 0},
        new Object[]{"NQR_4", 12, "MTA_N02", 0, 0},
        new Object[]{"NQR_4", 13, "MTA_N03", 0, 0},
        new Object[]{"NQR_4", 14, "MTA_N04", 0, 0},
        new Object[]{"NQR_4", 15, "MTA_N05", 0, 0},
        new Object[]{"NQR_4", 16, "MTA_N06", 0, 0},
        new Object[]{"NQR_4", 17, "MTA_N07", 0, 0},
        new Object[]{"NQR_4", 18, "MTA_N08", 0, 0},
        new Object[]{"NQR_4", 19, "MTA_N09", 0, 0},
        new Object[]{"NQR_4", 20, "MTA_N10", 0, 0},
        new Object[]{"NQR_4", 21, "MTA_D43", 0, 0}
    };

    /**
     * Most rows hold -3 in column 3, but MTA_D27, MTA_D29, MTA_D30 and MTA_D41 hold 0, so the run
     * is broken inside the block rather than bounded by one start and end. The last two rows,
     * MTA_D42 and MTA_D43, switch to (0, 3). Positions start at 3, on MTA_Q01.
     */
    public static final Object[][] NQR_5_ROWS = {
        new Object[]{"NQR_5", 3, "MTA_Q01", -3, 0},
        new Object[]{"NQR_5", 4, "MTA_R30", -3, 0},
        new Object[]{"NQR_5", 5, "MTA_D24", -3, 0},
        new Object[]{"NQR_5", 6, "MTA_D25", -3, 0},
        new Object[]{"NQR_5", 7, "MTA_D26", -3, 0},
        new Object[]{"NQR_5", 8, "MTA_D27", 0, 0},
        new Object[]{"NQR_5", 9, "MTA_D28", -3, 0},
        new Object[]{"NQR_5", 10, "MTA_D29", 0, 0},
        new Object[]{"NQR_5", 11, "MTA_D30", 0, 0},
        new Object[]{"NQR_5", 12, "MTA_D31", -3, 0},
        new Object[]{"NQR_5", 13, "MTA_D32", -3, 0},
        new Object[]{"NQR_5", 14, "MTA_D33", -3, 0},
        new Object[]{"NQR_5", 15, "MTA_D34", -3, 0},
        new Object[]{"NQR_5", 16, "MTA_D35", -3, 0},
        new Object[]{"NQR_5", 17, "MTA_D37", -3, 0},
        new Object[]{"NQR_5", 18, "MTA_D38", -3, 0},
        new Object[]{"NQR_5", 19, "MTA_D39", -3, 0},
        new Object[]{"NQR_5", 20, "MTA_D40", -3, 0},
        new Object[]{"NQR_5", 21, "MTA_D41", 0, 0},
        new Object[]{"NQR_5", 22, "MTA_D42", 0, 3},
        new Object[]{"NQR_5", 23, "MTA_D43", 0, 3}
    };

    /**
     * Thirteen G-keys from MTA_G08 to MTA_G21, all with zero offsets, then MTA_R11 at position 13.
     * ACE_7 and BDF_7 hold nonzero column 4 values for these same keys, so offsets belong to the
     * row, not to the stop.
     */
    public static final Object[][] NQR_6_ROWS = {
        new Object[]{"NQR_6", 0, "MTA_G08", 0, 0},
        new Object[]{"NQR_6", 1, "MTA_G09", 0, 0},
        new Object[]{"NQR_6", 2, "MTA_G10", 0, 0},
        new Object[]{"NQR_6", 3, "MTA_G11", 0, 0},
        new Object[]{"NQR_6", 4, "MTA_G12", 0, 0},
        new Object[]{"NQR_6", 5, "MTA_G13", 0, 0},
        new Object[]{"NQR_6", 6, "MTA_G14", 0, 0},
        new Object[]{"NQR_6", 7, "MTA_G15", 0, 0},
        new Object[]{"NQR_6", 8, "MTA_G16", 0, 0},
        new Object[]{"NQR_6", 9, "MTA_G18", 0, 0},
        new Object[]{"NQR_6", 10, "MTA_G19", 0, 0},
        new Object[]{"NQR_6", 11, "MTA_G20", 0, 0},
        new Object[]{"NQR_6", 12, "MTA_G21", 0, 0},
        new Object[]{"NQR_6", 13, "MTA_R11", 0, 0}
    };

    /**
     * Two rows whose keys run downward, MTA_902 then MTA_901. Only the second carries a nonzero
     * value, -6 in column 4.
     */
    public static final Object[][] SUS_1_ROWS = {
        new Object[]{"SUS_1", 0, "MTA_902", 0, 0},
        new Object[]{"SUS_1", 1, "MTA_901", 0, -6}
    };

    /**
     * Four zero-offset rows from MTA_S01 to MTA_D26, skipping MTA_S02. MTA_D26 also appears in
     * BDF_2 and NQR_5, with a nonzero column 3 in both.
     */
    public static final Object[][] SUS_2_ROWS = {
        new Object[]{"SUS_2", 0, "MTA_S01", 0, 0},
        new Object[]{"SUS_2", 1, "MTA_S03", 0, 0},
        new Object[]{"SUS_2", 2, "MTA_S04", 0, 0},
        new Object[]{"SUS_2", 3, "MTA_D26", 0, 0}
    };

    /**
     * Covers the same five stops as ACE_3, in the same order, but at positions 0 to 4 rather than
     * 24 to 28. Wherever ACE_3 has -3 this group has 4, and the zeros line up in both; for
     * example, MTA_H12 is (4, 4) here against (-3, -3) there.
     */
    public static final Object[][] SUS_3_ROWS = {
        new Object[]{"SUS_3", 0, "MTA_H04", 4, 0},
        new Object[]{"SUS_3", 1, "MTA_H12", 4, 4},
        new Object[]{"SUS_3", 2, "MTA_H13", 0, 4},
        new Object[]{"SUS_3", 3, "MTA_H14", 0, 4},
        new Object[]{"SUS_3", 4, "MTA_H15", 0, 4}
    };

    /**
     * Stop keys count down from MTA_S31 to MTA_S09, skipping MTA_S11, while positions count up
     * from 0 to 21. As in BDF_6, sorting by stop key would reverse the row order given by the
     * position column.
     */
    public static final Object[][] SIR_1_ROWS = {
        new Object[]{"SIR_1", 0, "MTA_S31", 0, 0},
        new Object[]{"SIR_1", 1, "MTA_S30", 0, 0},
        new Object[]{"SIR_1", 2, "MTA_S29", 0, 0},
        new Object[]{"SIR_1", 3, "MTA_S28", 0, 0},
        new Object[]{"SIR_1", 4, "MTA_S27", 0, 0},
        new Object[]{"SIR_1", 5, "MTA_S26", 0, 0},
        new Object[]{"SIR_1", 6, "MTA_S25", 0, 0},
        new Object[]{"SIR_1", 7, "MTA_S24", 0, 0},
        new Object[]{"SIR_1", 8, "MTA_S23", 0, 0},
        new Object[]{"SIR_1", 9, "MTA_S22", 0, 0},
        new Object[]{"SIR_1", 10, "MTA_S21", 0, 0},
        new Object[]{"SIR_1", 11, "MTA_S20", 0, 0},
        new Object[]{"SIR_1", 12, "MTA_S19", 0, 0},
        new Object[]{"SIR_1", 13, "MTA_S18", 0, 0},
        new Object[]{"SIR_1", 14, "MTA_S17", 0, 0},
        new Object[]{"SIR_1", 15, "MTA_S16", 0, 0},
        new Object[]{"SIR_1", 16, "MTA_S15", 0, 0},
        new Object[]{"SIR_1", 17, "MTA_S14", 0, 0},
        new Object[]{"SIR_1", 18, "MTA_S13", 0, 0},
        new Object[]{"SIR_1", 19, "MTA_S12", 0, 0},
        new Object[]{"SIR_1", 20, "MTA_S10", 0, 0},
        new Object[]{"SIR_1", 21, "MTA_S09", 0, 0}
    };
}
