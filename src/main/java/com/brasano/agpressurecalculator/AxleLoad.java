package com.brasano.agpressurecalculator;

/**
 * Load per tire on a main axle and a secondary axle. The secondary axle is computed differently
 * for an implement and for a trailer.
 */
public final class AxleLoad {
    public CalculationResult frontSpec;
    public CalculationResult rearSpec;

    public float mainLoad = 0;
    public float secondaryLoad = 0;
    public float widthValue = 0;
    public float heightValue = 0;
    public float diameterValue = 0;
    public float ratioValue = 0;
    public float weightValue = 0;

	/**
	 * These counts are only ever 2 or 4, so the tire-type getters never return null.
	 */
	private int frontTireCount = 2;
	private int rearTireCount = 2;

    public HitchType hitchType = HitchType.IMPLEMENT;

    public enum HitchType {
        IMPLEMENT, TRAILER
    }

	public enum TireConfig {
		SINGLE, DUAL, TRIPLE
	}

	public AxleLoad() {
		widthValue = 0.0f;
		heightValue = 0.0f;
		diameterValue = 0.0f;
		ratioValue = 0.0f;

		mainLoad = 0.0f;
		secondaryLoad = 0.0f;

		frontSpec = new CalculationResult();
		rearSpec = new CalculationResult();
	}

	private double computeMainLoad() {
		if (hasMainLoad()) {
			return MathUtils.addScaled(mainLoad, widthValue, heightValue, weightValue);
		}
		return 0.0;
	}

	private double computeSecondaryLoad() {
		if (hasSecondaryLoad()) {
			// A trailer uses only secondaryLoad and diameterValue; ratioValue and weightValue are
			// ignored.
			if (hitchType == HitchType.TRAILER)
				return MathUtils.add(secondaryLoad, diameterValue);
			else
				return MathUtils.addScaled(secondaryLoad, diameterValue, ratioValue, weightValue);
		}
		return 0.0;
	}

	public TireConfig getFrontTireType() {

        if (frontTireCount == 2) {
            return TireConfig.SINGLE;
        } else if (frontTireCount == 4) {
            return TireConfig.DUAL;
        }

		return null;
	}

    public void setHitchType(HitchType hitchType) {
        // Any value other than TRAILER, including null, becomes IMPLEMENT.
        this.hitchType = hitchType == HitchType.TRAILER ? HitchType.TRAILER : HitchType.IMPLEMENT;
    }

	/**
	 * TRIPLE and null leave the count unchanged.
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

    public double getMainLoadPerTire() {
		// For example, a computed load of 8000 on dual tires (count 4) gives 2000 per tire.
		return computeMainLoad() / frontTireCount;
	}

	public double getSecondaryLoadPerTire() {
		return computeSecondaryLoad() / rearTireCount;
	}

    public boolean hasMainLoad() {
        return mainLoad > 0;
    }

    public boolean hasWidth() {
        return widthValue > 0;
    }

    public boolean hasSecondaryLoad() {
        return secondaryLoad > 0;
    }

    public boolean hasHeight() {
        return diameterValue > 0;
    }

    public boolean hasWidthAndHeight() {
        return hasWidth() && heightValue > 0;
    }

    public boolean hasRatioAndHeight() {
        return hasHeight() && ratioValue > 0;
    }

    public boolean hasWeight() {
        return weightValue > 0;
    }
}
