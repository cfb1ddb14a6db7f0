/*
 * Picks a random chip type with weights that depend on the level. Each row holds one level's
 * weights, indexed by chip type code. The static block sums each row, and getRandomChip draws a
 * number below that sum and returns the type whose cumulative range contains it.
 */
package com.jalbera.powerchips;

public class DistributionTable {
    // === MEMBERS ===
    private static final int DISTRIBUTION_TABLE[][] = new int[][]{
            {10000, 10000, 3000},
            {10000, 10000, 6000, 0, 0, 0, 0, 0, 0, 25, 25, 25},
            {10000, 10000, 10000, 0, 100, 0, 0, 0, 0, 50, 50, 50},
            {10000, 10000, 10000, 0, 150, 100, 0, 0, 0, 75, 75, 75},
            {10000, 10000, 10000, 1000, 200, 150, 0, 100, 0, 100, 100, 100, 10},
            {10000, 10000, 10000, 1500, 250, 200, 100, 150, 0, 125, 125, 125, 15, 100, 25},
            {1000, 10000, 10000, 5000, 300, 250, 150, 200, 100, 10, 125, 100, 50, 10, 50, 25},
            {1500, 10000, 10000, 10000, 300, 300, 200, 250, 200, 15, 125, 100, 70, 15, 75, 50, 10},
            {2000, 10000, 10000, 10000, 300, 300, 250, 300, 300, 20, 125, 100, 75, 20, 75, 50, 15},
            {2500, 10000, 10000, 10000, 300, 300, 300, 300, 350, 25, 125, 100, 75, 25, 75, 50, 25},
    };
    /**
     * Sum of each row's weights; row 0, for example, sums to 23000.
     */
    private static int total_random_mod[] = new int[DISTRIBUTION_TABLE.length];

    // === STATIC INITIALIZER ===
    static {
        for(int x = 0; x < DISTRIBUTION_TABLE.length; x++)
            for(int y = 0; y < DISTRIBUTION_TABLE[x].length; y++)
                total_random_mod[x] += DISTRIBUTION_TABLE[x][y];
    }

    // === PUBLIC METHODS ===
    public static final int getRandomChip(int level) {
        int num, start_range, end_range;

        // Expects level of at least 1: level 1 uses row 0, and any level above 10 is clamped to
        // row 9.
        level = Math.min(level - 1, DISTRIBUTION_TABLE.length - 1);
        num = (int)((Math.random() * Integer.MAX_VALUE) % total_random_mod[level]);
        end_range = start_range = 0;
        final int table[] = DISTRIBUTION_TABLE[level];
        // Row 0 example: num 0–9999 gives type 0 (CHIPS_5), 10000–19999 gives 1, and 20000–22999
        // gives 2. Types beyond a row's length have zero weight.
        for(int x = 0; x < table.length; x++) {
            end_range += table[x];
            if (num >= start_range && num < end_range)
                return x;
            start_range = end_range;
        }
        // Fallback used if no range matched.
        return ChipInformation.CHIPS_5;
    }
}
