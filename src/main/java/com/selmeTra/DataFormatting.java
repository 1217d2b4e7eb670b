package com.selmeTra;

/**
 * Classe permetant de formatter les données
 */
public class DataFormatting {
	private String inductanceText;
	private String resistanceText;
	private String impedanceText;
	private String voltageText;
	private String currentText;
	private String alarmCurrentText;
	private String alarmImpedanceText;
	private int alCur;
	private int alImp;
	private float ind;
	private float res;
	private float imp;
	private float volt;
	private float cur;
	/**
	 * Unit fields are static, so every instance shares them; each getter overwrites the unit of
	 * its quantity, and the unit getter returns whatever the last formatting call on any instance
	 * chose.
	 */
	private static String VUnit = " V";
	private static String LUnit = " \u03BCH";
	private static String ZUnit = " \u03A9";
	private static String AUnit = " A";
	private static String AAUnit = " A";
	private static String AZUnit = " \u03A9";
	static final String Volt = " V";
	static final String Ind = " \u03BCH";
	static final String Ohm = " \u03A9";
	static final String Amp = " A";
	static final String mAmp = " mA";
	static final String mInd = " mH";
	static final String overRange = "O.R";
	/**
	 * Sentinel for an unstable reading: a value exactly equal to -1 is shown as the under-range
	 * dashes rather than formatted.
	 */
	final static float unstableValues = -1;
	public static final String underRange = "----";

	public DataFormatting() {
	}

	/**
	 * permet de changer l'unitée de l'intensitée (A,mA)
	 * @param unit l'unitée
	 */
	public void setAUnit(String unit) {
		AUnit = unit;
	}

	/**
	 * permet de changer l'unitée de l'impédance (Ohm)
	 * @param unit l'unitée
	 */
	public void setZUnit(String unit) {
		ZUnit = unit;
	}

	/**
	 * permet de changer l'unitée de l'inductance
	 * @param unit l'unitée
	 */
	public void setLUnit(String unit) {
		LUnit = unit;
	}

	/**
	 * permet de changer l'unitée de la tension (V)
	 * @param unit l'unitée
	 */
	public void setVUnit(String unit) {
		VUnit = unit;
	}

	/**
	 * permet de changer l'unitée du courant d'alarme
	 * @param unit l'unitée
	 */
	public void setAAUnit(String unit) {
		AAUnit = unit;
	}


	/**
	 * permet de changer l'unitée de l'impédance d'alarme
	 * @param unit l'unitée
	 */
	public void setAZUnit(String unit) {
		AZUnit = unit;
	}

	/**
	 * permet de sauvegarder la valeur actuelle de l'impédance
	 * @param x l'impédance
	 */
	public void setImpedance(float x) {
		this.imp = x;
	}

	/**
	 * permet de sauvegarder la valeur actuelle du courant
	 * @param x le courant
	 */
	public void setCurrent(float x) {
		this.cur = x;
	}

	/**
	 * permet de sauvegarder la valeur actuelle de l'inductance
	 * @param x l'inductance
	 */
	public void setInductance(float x) {
		this.ind = x;
	}

	/**
	 * permet de sauvegarder la valeur actuelle de la tension
	 * @param x la tension
	 */
	public void setVoltage(float x) {this.volt = x;}

	/**
	 * permet de definir le courant d'alarme
	 * @param value la valeur
	 */
	public void setAlarmCurrent(int value) {

		this.alCur = value;
	}

	/**
	 * permet de definir l'impedance d'alarme
	 * @param value la valeur
	 */
	public void setAlarmImpedance(int value) {
		this.alImp = value;
	}

	/**
	 * obtenir l'unitée de l'impedance (Ohm)
	 */
	public  static String getZUnit() {
		return ZUnit;
	}

	/**
	 * obtenir l'unitée de l'inductance
	 */
	public  static String getLUnit() {
		return LUnit;
	}

	/**
	 * obtenir l'unitée de la tension (V)
	 */
	public static String getVUnit() {
		return VUnit;
	}

	/**
	 *  obtenir l'unitée du courant (A,mA)
	 */
	public static String getAUnit() {
		return AUnit;
	}

	/**
	 * obtenir l'unitée du courant d'alarme
	 */
	public static String getAAUnit() {return AAUnit;}

	/**
	 * obtenir l'unitée de l'impedance d'alarme
	 */
	public static String getAZUnit() {return AZUnit;}


	/**
	 * obtenir sous forme de String l'impédance formatée
	 * @param unavailable si vrai, la valeur n'est pas affichée
	 * @param videoMode si vrai, la valeur n'est pas affichée
	 * @param isOver permet de savoir si la valeur est hors range
	 */
	public String getImpedance(boolean unavailable, boolean videoMode, boolean isOver) {

		// Guards run in this order, so any flag or the -1 sentinel wins over the numeric ranges;
		// the unit is reset to ohms on every early return.
		if (unavailable) {
			setZUnit(Ohm);
			return underRange;
		}
		if (videoMode) {
			setZUnit(Ohm);
			return underRange;
		}
		if (this.imp == unstableValues) {
			setZUnit(Ohm);
			return underRange;
		}
		// A current above 10 hides the impedance, so setCurrent must be called before this getter
		// for the check to see the present value.
		if (this.cur > 10) {
			impedanceText = underRange;
			setZUnit(Ohm);
			return impedanceText;
		}
		if (isOver) {
			setZUnit(Ohm);
			return overRange;
		}
		// Each branch keeps about three significant digits: 0.0456 gives "0.046", 0.456 gives
		// "0.46", 4.56 gives "4.6". Values from 200 to 400 round to the nearest 5 (237 gives 235),
		// from 400 to 600 to the nearest 10, and from 600 to 1500 to the nearest 50 (1234 gives
		// 1250).
		if (this.imp < 0.01f) {
			impedanceText = "0.000";
			setZUnit(Ohm);
		} else if (this.imp >= 0.01f && this.imp < 0.1f) {
			impedanceText = String.format("%.3f", this.imp);
			setZUnit(Ohm);
		} else if (this.imp >= 0.1f && this.imp < 1) {
			impedanceText = String.format("%.2f", this.imp);
			setZUnit(Ohm);
		} else if (this.imp >= 1 && this.imp < 50) {
			impedanceText = String.format("%.1f", this.imp);
			setZUnit(Ohm);
		} else if (this.imp >= 50 && this.imp < 100) {
			impedanceText = "" + roundToHalf(this.imp);
			setZUnit(Ohm);
		} else if (this.imp >= 100 && this.imp < 200) {
			impedanceText = String.format("%.0f", this.imp);
			setZUnit(Ohm);
		} else if (this.imp >= 200 && this.imp < 400) {
			impedanceText = "" + (int) ((Math.round((double) this.imp / 5.0)) * 5L);
			setZUnit(Ohm);
		} else if (this.imp >= 400 && this.imp < 600) {
			impedanceText = "" + (int) ((Math.round((double) this.imp / 10.0)) * 10L);
			setZUnit(Ohm);
		} else if (this.imp >= 600 && this.imp <= 1500) {
			impedanceText = "" + (int) ((Math.round((double) this.imp / 50.0)) * 50L);
			setZUnit(Ohm);
		} else if (this.imp > 1500) {
			impedanceText = overRange;
			setZUnit(Ohm);
		}

		// The text field keeps its last value, so a NaN input that matches no branch returns the
		// previous text, or "null" if none was ever set.
		if (impedanceText == null)
			return "null";

		// String.format follows the default locale, which can write a decimal comma; this makes
		// the separator always a dot.
		return impedanceText.replace(',','.');
	}


	/**
	 * obtenir sous forme d'une chaine de char le courant formaté
	 * @param unstable si vrai, la valeur n'est pas affichée
	 * @param isOver si vrai, la valeur n'est pas affichée
	 */
	public String getCurrent(boolean unstable,boolean isOver) {

		if (unstable) {
			setAUnit(mAmp);
			return underRange;
		}
		if (isOver) {
			setAUnit(mAmp);
			return underRange;
		}

		if (this.cur == unstableValues) {
			setAUnit(Amp);
			return underRange;
		}
		// Below 0.2 mA the value is shown as zero amperes. Up to 0.1 A it is scaled to mA (0.0045
		// A gives "4.50" mA); from 0.1 A it stays in A with three decimals, then two from 3 A.
		if (this.cur < 0.0002f) {
			currentText = "0.000";
			setAUnit(Amp);
		} else if (this.cur >= 0.0002f && this.cur < 0.001f) {
			currentText = String.format("%.3f", this.cur * 1000);
			setAUnit(mAmp);
		} else if (this.cur >= 0.001f && this.cur < 0.01f) {
			currentText = String.format("%.2f", (this.cur * 1000));
			setAUnit(mAmp);
		} else if (this.cur >= 0.01f && this.cur < 0.1f) {
			currentText = String.format("%.1f", (this.cur * 1000));
			setAUnit(mAmp);
		} else if (this.cur >= 0.1f && this.cur < 3.0f) {
			currentText = String.format("%.3f", this.cur);
			setAUnit(Amp);
		} else if (this.cur >= 3.0f && this.cur <= 40.0f) {
			currentText = String.format("%.2f", this.cur);
			setAUnit(Amp);
		} else if (this.cur > 40.0f) {
			currentText = overRange;
			setAUnit(Amp);
		}

		if (currentText == null)
			return "null";
		return currentText.replace(',','.');
	}

	/**
	 * obtenir sous forme d'une chaine de char l'inductence formatée
	 * @param videoMode si vrai, la valeur n'est pas affichée
	 * @param isOver si vrai, la valeur n'est pas affichée
	 * @param unstable si vrai, la valeur n'est pas affichée
	 */
	public String getInductance(boolean videoMode,boolean isOver,boolean unstable) {
		if (videoMode) {
			setLUnit(Ind);
			return underRange;
		}
		if (isOver) {
			setLUnit(Ind);
			return underRange;
		}
		if (this.ind == unstableValues) {
			setLUnit(Ind);
			return underRange;
		}
		if (unstable) {
			setLUnit(Ind);
			return underRange;
		}
		// Inductance is stored in henries and shown in microhenries: 0.00025 gives "250". Both
		// branches format the same way, so negative input prints as a negative number.
		if (this.ind < 0.00001f) {
			inductanceText = String.format("%.0f",this.ind*1000000f);
			setLUnit(Ind);
		} else if (this.ind >= 0.00001f && this.ind <= 0.0005f) {
			inductanceText = String.format("%.0f",this.ind*1000000f);
			setLUnit(Ind);
		} else if (this.ind > 0.0005f) {
			inductanceText = overRange;
			setLUnit(Ind);
			return inductanceText;
		}

		// Checked after formatting, so a current above 10 replaces the number with dashes but
		// leaves over-range in place, since that branch returns early.
		if (this.cur > 10.0f) {
			inductanceText = underRange;
			setLUnit(Ind);
		}

		if (inductanceText == null)
			return "null";

		return inductanceText.replace(',','.');
	}

	/**
	 * obtenir sous forme d'une chaine de char la tension formatée
	 * @param unavailable si vrai, la valeur n'est pas affichée
	 * @param isOver si vrai, la valeur n'est pas affichée
	 * @param videoMode si vrai, la valeur n'est pas affichée
	 */
	public String getVoltage(boolean unavailable,boolean isOver,boolean videoMode) {

		if (unavailable) {
			setVUnit(Volt);
			return underRange;
		}
		if (isOver) {
			setVUnit(Volt);
			return underRange;
		}
		if (this.volt == unstableValues) {
			setVUnit(Volt);
			return underRange;
		}
		if (videoMode) {
			setVUnit(Volt);
			return underRange;
		}
		if (this.cur > 10) {
			voltageText = underRange;
			setVUnit(Volt);
			return voltageText;
		}

		if (this.volt < 0.1f) {
			voltageText = "0.0";
			setVUnit(Volt);
		} else if (this.volt >= 0.1f && this.volt < 5f) {
			voltageText = String.format("%.1f", this.volt).replace(',', '.');
			setVUnit(Volt);
		} else if (this.volt >= 5f && this.volt < 50f) {
			// From 5 V the value goes through roundToHalf: 12.3 gives "12.0", 12.5 gives "12.5".
			voltageText = "" + roundToHalf(this.volt);
			setVUnit(Volt);
		} else if (this.volt >= 50f && this.volt <= 75f) {
			voltageText = String.format("%.0f", this.volt);
			setVUnit(Volt);
		} else if (this.volt > 75f) {
			voltageText = overRange;
			setVUnit(Volt);
		}

		if (voltageText == null) {
			return "null";
		}
		return voltageText.replace(',', '.');
	}

	/**
	 * obtenir sous forme d'une chaine de char le courant d'alarme
	 */
	public String getAlarmCurrent() {
		// The alarm current is an integer in mA; 1 to 999 is shown in mA, 1000 to 40000 in A with
		// one decimal (2500 gives "2.5"). Zero or out-of-range values keep the previous text.
		if (this.alCur == unstableValues) {
			setAAUnit(Amp);
			return underRange;
		}
		if ((this.alCur >= 1) && (this.alCur <= 999)) {
			alarmCurrentText = Integer.toString(this.alCur);
			setAAUnit(mAmp);
		} else if ((this.alCur >= 1000) && (this.alCur <= 40000)) {
			alarmCurrentText = String.format("%.1f", this.alCur / 1000f);
			setAAUnit(Amp);
		}
		if (alarmCurrentText == null) {
			return "null";
		}

		return alarmCurrentText.replace(',', '.');
	}

	/**
	 * obtenir sous forme d'une chaine de char l'impedance d'alarme
	 */
	public String getAlarmImpedance() {
		// The raw value is in hundredths of an ohm: 4550 gives 45.5, shown as "46" in this
		// locale-free case. Raw -100 gives the -1 sentinel.
		float value = this.alImp / 100.0f;
		if (value == unstableValues) {
			setAZUnit(Ohm);
			return underRange;
		}


		alarmImpedanceText = String.format("%.0f", value);

		setAZUnit(Ohm);
		if (alarmImpedanceText == null) {
			return "null";
		}

		return alarmImpedanceText;
	}

	/**
	 * permet de formater le courant sous forme de String
	 * @param cur le courant brut
	 * @param unavailable
	 * @param videoMode
	 * @return la valeur formatée, l'unité est disponible via getAUnit()
	 */
	public String currentFormat(float cur, boolean unavailable, boolean videoMode) {
		setCurrent(cur);
		// The videoMode argument lands in the isOver parameter of getCurrent; both lead to the
		// same dashes.
		return getCurrent(unavailable, videoMode);
	}

	/**
	 * permet de formater l'impédance sous forme de String
	 * @param imp l'impedance brute
	 * @param unavailable
	 * @param videoMode
	 * @param isOver
	 * @return la valeur formatée, l'unité est disponible via getZUnit()
	 */
	public String impedanceFormat(float imp, boolean unavailable, boolean videoMode, boolean isOver) {
		setImpedance(imp);
		return getImpedance(unavailable, videoMode, isOver);
	}

	/**
	 * permet de formater l'inductance sous forme de String
	 * @param ind l'inductance brute
	 * @param unavailable
	 * @param videoMode
	 * @param isOver
	 * @return la valeur formatée, l'unité est disponible via getLUnit()
	 */
	public String inductanceFormat(float ind, boolean unavailable, boolean videoMode, boolean isOver) {
		setInductance(ind);
		// Arguments are passed in the order (videoMode, isOver, unstable) of getInductance, so
		// unavailable maps to videoMode and videoMode to unstable.
		return getInductance(unavailable, isOver, videoMode);
	}

	/**
	 * permet de formater la tension sous forme de String
	 * @param volt la tension brute
	 * @param unavailable
	 * @param videoMode
	 * @param isOver
	 * @return la valeur formatée, l'unité est disponible via getVUnit()
	 */
	public String voltageFormat(float volt, boolean unavailable, boolean videoMode, boolean isOver) {
		setVoltage(volt);
		return getVoltage(unavailable, isOver, videoMode);
	}

	/**
	 * permet de formater le courant d'alarme
	 * @param ac le courant brut
	 * @return la valeur formatée, l'unité est disponible via getAAUnit()
	 */
	public String alarmCurrentFormat(int ac) {
		setAlarmCurrent(ac);
		return getAlarmCurrent();
	}

	/**
	 * permet de formater l'impédance d'alarme
	 * @param ai l'impédance brute
	 * @return la valeur formatée, l'unité est disponible via getAZUnit()
	 */
	public String alarmImpedanceFormat(int ai) {
		setAlarmImpedance(ai);
		return getAlarmImpedance();
	}

	/**
	 * arrondit au demi inférieur
	 * @param input la valeur à arrondir
	 * @return la valeur
	 */
	public static float roundToHalf(float input) {
		return (float) (Math.floor(input * 2) / 2);
	}
}
