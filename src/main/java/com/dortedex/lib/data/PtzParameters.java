package com.dortedex.lib.data;

/**
 * Mutable holder. equals and hashCode cover all five fields, so changing one while the object sits
 * in a hash-based collection leaves it under the wrong hash.
 */
public class PtzParameters {

	private double pan;
	private double tilt;
	private long zoom;
	private long iris;
	private boolean autoFocusEnabled;


	public PtzParameters(double pan, double tilt, long zoom, long iris, boolean autoFocusEnabled){
		this.pan = pan;
		this.tilt = tilt;
		this.zoom = zoom;
		this.iris = iris;
		this.autoFocusEnabled = autoFocusEnabled;
	}


	/**
	 * @return the pan
	 */
	public double getPan() {
		return pan;
	}

	/**
	 * @param pan the pan to set
	 */
	public void setPan(double pan) {
		this.pan = pan;
	}

	/**
	 * @return the tilt
	 */
	public double getTilt() {
		return tilt;
	}

	/**
	 * @param tilt the tilt to set
	 */
	public void setTilt(double tilt) {
		this.tilt = tilt;
	}

	/**
	 * @return the zoom
	 */
	public long getZoom() {
		return zoom;
	}

	/**
	 * @param zoom the zoom to set
	 */
	public void setZoom(long zoom) {
		this.zoom = zoom;
	}

	/**
	 * @return the iris
	 */
	public long getIris() {
		return iris;
	}

	/**
	 * @param iris the iris to set
	 */
	public void setIris(long iris) {
		this.iris = iris;
	}

	/**
	 * @return the autoFocusEnabled
	 */
	public boolean isAutoFocusEnabled() {
		return autoFocusEnabled;
	}

	/**
	 * @param autoFocusEnabled the autoFocusEnabled to set
	 */
	public void setAutoFocusEnabled(boolean autoFocusEnabled) {
		this.autoFocusEnabled = autoFocusEnabled;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses.
		result = prime * result + (autoFocusEnabled ? 1231 : 1237);
		// Folds the 64-bit value into an int by xoring its two halves, as Long.hashCode does.
		result = prime * result + (int) (iris ^ (iris >>> 32));
		long temp;
		temp = Double.doubleToLongBits(pan);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(tilt);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (zoom ^ (zoom >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PtzParameters other = (PtzParameters) obj;
		if (autoFocusEnabled != other.autoFocusEnabled)
			return false;
		if (iris != other.iris)
			return false;
		// Comparing bits keeps this consistent with hashCode: NaN equals NaN, while 0.0 and -0.0
		// differ.
		if (Double.doubleToLongBits(pan) != Double.doubleToLongBits(other.pan))
			return false;
		if (Double.doubleToLongBits(tilt) != Double.doubleToLongBits(other.tilt))
			return false;
		if (zoom != other.zoom)
			return false;
		return true;
	}

}
