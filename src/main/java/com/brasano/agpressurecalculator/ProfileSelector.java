/*
 * Switches between two TireData profiles, an ImplementProfile and an ImperialUnits instance, and
 * exposes the choice as an integer mode. currentProfile starts at the first profile, getMode
 * compares by reference, and setMode ignores any value other than FIRST and SECOND.
 */
package com.brasano.agpressurecalculator;

public final class ProfileSelector {

	private TireData firstProfile = new ImplementProfile();
	private TireData secondProfile = new ImperialUnits();
	TireData currentProfile = firstProfile;

    public int getMode() {
        if (currentProfile == secondProfile) {
            return Mode.SECOND;
        }
        return Mode.FIRST;
    }

    public void setMode(int mode) {

        if (mode == Mode.FIRST) {
            currentProfile = firstProfile;
        }
        if (mode == Mode.SECOND) {
            currentProfile = secondProfile;
        }
    }

    public static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;

        /**
         * values() hands out a clone, so callers cannot change this array.
         */
        private static final int[] VALUES = {FIRST, SECOND};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Mode() {
        }
    }
}
