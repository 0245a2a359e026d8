/*
 * Holds axle loads, tool loads with their distances, the wheelbase and per-axle tire counts, and
 * turns them into a load per tire for each axle. The public per-tire getters call private compute
 * methods, which return zero until the matching axle load is positive. Otherwise they combine the
 * axle load with the tool figures through MathUtils and divide by the tire count set by the
 * tire-type setters. Hitch type affects only the rear axle: a trailer adds its load directly,
 * while an implement takes the same distance-and-wheelbase path as the front.
 */
package com.brasano.agpressurecalculator;

/**
 * Load per tire on the front axle and the rear axle. The rear axle is computed differently for
 * an implement and for a trailer.
 */
public final class AxleLoad {
    /**
     * Both results are created in the constructor, so they start non-null; nothing in this class
     * reads them.
     */
    public CalculationResult frontSpec;
    public CalculationResult rearSpec;

    /**
     * Loads, distances and wheelbase all start at zero, so each has... check returns false until a
     * caller stores a positive value.
     */
    public float frontAxleLoad = 0;
    public float rearAxleLoad = 0;
    public float frontToolLoad = 0;
    public float frontToolDistance = 0;
    public float rearToolLoad = 0;
    public float rearToolDistance = 0;
    public float wheelbase = 0;

	/**
	 * The setters only ever write 2 or 4 here, and the per-tire getters divide by this count.
	 */
	private int frontTireCount = 2;
	private int rearTireCount = 2;

    public HitchType hitchType = HitchType.IMPLEMENT;

    public enum HitchType {
        IMPLEMENT, TRAILER
    }

	/**
	 * TRIPLE has no tire count, and both tire-type setters ignore it.
	 */
	public enum TireConfig {
		SINGLE, DUAL, TRIPLE
	}

	public AxleLoad() {
		frontToolLoad = 0.0f;
		frontToolDistance = 0.0f;
		rearToolLoad = 0.0f;
		rearToolDistance = 0.0f;

		frontAxleLoad = 0.0f;
		rearAxleLoad = 0.0f;

		frontSpec = new CalculationResult();
		rearSpec = new CalculationResult();
	}

	/**
	 * A zero or negative axle load gives 0.0 even when a front tool load is set; otherwise all
	 * four front figures go to MathUtils.addScaled.
	 */
	private double computeFrontLoad() {
		if (hasFrontAxleLoad()) {
			return MathUtils.addScaled(frontAxleLoad, frontToolLoad, frontToolDistance, wheelbase);
		}
		return 0.0;
	}

	/**
	 * The rear also needs a positive axle load before any tool load counts.
	 */
	private double computeRearLoad() {
		if (hasRearAxleLoad()) {
			// A trailer uses only rearAxleLoad and rearToolLoad; rearToolDistance and wheelbase are
			// ignored.
			if (hitchType == HitchType.TRAILER)
				return MathUtils.add(rearAxleLoad, rearToolLoad);
			else
				return MathUtils.addScaled(rearAxleLoad, rearToolLoad, rearToolDistance, wheelbase);
		}
		return 0.0;
	}

	/**
	 * Returns null for any count other than 2 or 4; since the field is private and only the
	 * setters write it, only SINGLE or DUAL come back.
	 */
	public TireConfig getFrontTireType() {

        if (frontTireCount == 2) {
            return TireConfig.SINGLE;
        } else if (frontTireCount == 4) {
            return TireConfig.DUAL;
        }

		return null;
	}

    /**
     * Any value other than TRAILER, null included, is stored as IMPLEMENT, so this setter never
     * stores null.
     */
    public void setHitchType(HitchType hitchType) {
        this.hitchType = hitchType == HitchType.TRAILER ? HitchType.TRAILER : HitchType.IMPLEMENT;
    }

	/**
	 * TRIPLE or null leaves the current front count unchanged.
	 */
	public void setFrontTireType(TireConfig value) {

        if (value == TireConfig.SINGLE) {
            frontTireCount = 2;
        }
        if (value == TireConfig.DUAL) {
            frontTireCount = 4;
        }
	}

	public TireConfig getRearTireType() {

        if (rearTireCount == 2) {
            return TireConfig.SINGLE;
        } else if (rearTireCount == 4) {
            return TireConfig.DUAL;
        }

		return null;
	}

    public void setRearTireType(TireConfig value) {

        if (value == TireConfig.SINGLE) {
            rearTireCount = 2;
        }
        if (value == TireConfig.DUAL) {
            rearTireCount = 4;
        }
    }

    /**
     * Example: a computed front load of 4000 with DUAL tires gives 4000 / 4 = 1000 per tire; with
     * no positive front axle load the result is 0.0.
     */
    public double getFrontLoadPerTire() {
		return computeFrontLoad() / frontTireCount;
	}

	/**
	 * Same division for the rear, applied after the hitch-type branch in computeRearLoad.
	 */
	public double getRearLoadPerTire() {
		return computeRearLoad() / rearTireCount;
	}

    public boolean hasFrontAxleLoad() {
        return frontAxleLoad > 0;
    }

    public boolean hasFrontToolLoad() {
        return frontToolLoad > 0;
    }

    public boolean hasRearAxleLoad() {
        return rearAxleLoad > 0;
    }

    public boolean hasRearToolLoad() {
        return rearToolLoad > 0;
    }

    /**
     * The distance must also be positive, so a tool load at zero distance returns false.
     */
    public boolean hasFrontToolLoadAndDistance() {
        return hasFrontToolLoad() && frontToolDistance > 0;
    }

    public boolean hasRearToolLoadAndDistance() {
        return hasRearToolLoad() && rearToolDistance > 0;
    }

    public boolean hasWheelbase() {
        return wheelbase > 0;
    }
}
