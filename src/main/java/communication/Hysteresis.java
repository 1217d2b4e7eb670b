package communication;

import android.util.Log;

public class Hysteresis {
	
	private static final String TAG = "Status";

	private static final boolean DEBUG = false;

	/**
	 * Minimum input length the parser accepts; shorter strings give null.
	 */
	public static final byte HYSTERESIS_LENGTH = 10;
// BIT INDEX
	public static final byte Z_Resolution_Hysteresis_INDEX = 0;
	public static final byte R_Resolution_Hysteresis_INDEX = Z_Resolution_Hysteresis_INDEX + 1;
	public static final byte L_Resolution_Hysteresis_INDEX = R_Resolution_Hysteresis_INDEX + 1;
	public static final byte I_Resolution_Hysteresis_INDEX = L_Resolution_Hysteresis_INDEX + 1;
	public static final byte U_Resolution_Hysteresis_INDEX = I_Resolution_Hysteresis_INDEX + 1;


	/**
	 * Computed as I_Resolution_Hysteresis_INDEX + 5 = 3 + 5 = 8, not from the U index, so
	 * positions 5 to 7 go unread and the display flags sit at positions 8 to 12.
	 */
	public static final byte Z_Display_Hysteresis_INDEX = I_Resolution_Hysteresis_INDEX + 5;
	public static final byte R_Display_Hysteresis_INDEX = Z_Display_Hysteresis_INDEX + 1;
	public static final byte L_Display_Hysteresis_INDEX = R_Display_Hysteresis_INDEX + 1;
	public static final byte I_Display_Hysteresis_INDEX = L_Display_Hysteresis_INDEX + 1;
	public static final byte U_Display_Hysteresis_INDEX = I_Display_Hysteresis_INDEX + 1;
	/**
	 * All ten flags stay false until the parser or a setter changes them.
	 */
	private boolean Z_Resolution_Hysteresis;
	private boolean R_Resolution_Hysteresis;
	private boolean L_Resolution_Hysteresis;
	private boolean I_Resolution_Hysteresis;
	private boolean U_Resolution_Hysteresis;
	private boolean Z_Display_Hysteresis;
	private boolean R_Display_Hysteresis;
	private boolean L_Display_Hysteresis;
	private boolean I_Display_Hysteresis;
	private boolean U_Display_Hysteresis;
// return Hysteresis object from bin string
	public static Hysteresis generateHysteresisFromBits(String bin) throws Exception {

		// Logs and returns null when bin is shorter than HYSTERESIS_LENGTH, so callers must test
		// for null. The throws Exception clause obliges callers to catch or declare Exception.
		Hysteresis hysteresis = new Hysteresis();
		if (bin.length() < HYSTERESIS_LENGTH)
		{
			Log.e(TAG, ">Hysteresis_generateHysteresisFromBits error " + bin.length() + "<"
             + HYSTERESIS_LENGTH);

			return null;
		}

		// return Hysteresis object
		hysteresis.setZ_Resolution_Hysteresis(bin.charAt(Z_Resolution_Hysteresis_INDEX) != '0');
		hysteresis.setR_Resolution_Hysteresis(bin.charAt(R_Resolution_Hysteresis_INDEX) != '0');
		hysteresis.setL_Resolution_Hysteresis(bin.charAt(L_Resolution_Hysteresis_INDEX) != '0');
		hysteresis.setI_Resolution_Hysteresis(bin.charAt(I_Resolution_Hysteresis_INDEX) != '0');
		hysteresis.setU_Resolution_Hysteresis(bin.charAt(U_Resolution_Hysteresis_INDEX) != '0');

		// Display reads use positions 8 to 12. For example, "1010000011000" sets Z and L
		// resolution and Z and R display, and leaves the other six false.
		hysteresis.setZ_Display_Hysteresis(bin.charAt(Z_Display_Hysteresis_INDEX) != '0');
		hysteresis.setR_Display_Hysteresis(bin.charAt(R_Display_Hysteresis_INDEX) != '0');
		hysteresis.setL_Display_Hysteresis(bin.charAt(L_Display_Hysteresis_INDEX) != '0');
		hysteresis.setI_Display_Hysteresis(bin.charAt(I_Display_Hysteresis_INDEX) != '0');
		hysteresis.setU_Display_Hysteresis(bin.charAt(U_Display_Hysteresis_INDEX) != '0');
	return hysteresis;

	}

	public boolean isZ_Resolution_Hysteresis() {
		return Z_Resolution_Hysteresis;
	}

	public void setZ_Resolution_Hysteresis(boolean z_Resolution_Hysteresis) {
		Z_Resolution_Hysteresis = z_Resolution_Hysteresis;
	}

	public boolean isR_Resolution_Hysteresis() {
		return R_Resolution_Hysteresis;
	}

	public void setR_Resolution_Hysteresis(boolean r_Resolution_Hysteresis) {
		R_Resolution_Hysteresis = r_Resolution_Hysteresis;
	}

	public boolean isL_Resolution_Hysteresis() {
		return L_Resolution_Hysteresis;
	}

	public void setL_Resolution_Hysteresis(boolean l_Resolution_Hysteresis) {
		L_Resolution_Hysteresis = l_Resolution_Hysteresis;
	}

	public boolean isI_Resolution_Hysteresis() {
		return I_Resolution_Hysteresis;
	}

	public void setI_Resolution_Hysteresis(boolean i_Resolution_Hysteresis) {
		I_Resolution_Hysteresis = i_Resolution_Hysteresis;
	}

	public boolean isU_Resolution_Hysteresis() {
		return U_Resolution_Hysteresis;
	}

	public void setU_Resolution_Hysteresis(boolean u_Resolution_Hysteresis) {
		U_Resolution_Hysteresis = u_Resolution_Hysteresis;
	}

	public boolean isZ_Display_Hysteresis() {
		return Z_Display_Hysteresis;
	}

	public void setZ_Display_Hysteresis(boolean z_Display_Hysteresis) {
		Z_Display_Hysteresis = z_Display_Hysteresis;
	}

	public boolean isR_Display_Hysteresis() {
		return R_Display_Hysteresis;
	}

	public void setR_Display_Hysteresis(boolean r_Display_Hysteresis) {
		R_Display_Hysteresis = r_Display_Hysteresis;
	}

	public boolean isL_Display_Hysteresis() {
		return L_Display_Hysteresis;
	}

	public void setL_Display_Hysteresis(boolean l_Display_Hysteresis) {
		L_Display_Hysteresis = l_Display_Hysteresis;
	}

	public boolean isI_Display_Hysteresis() {
		return I_Display_Hysteresis;
	}

	public void setI_Display_Hysteresis(boolean i_Display_Hysteresis) {
		I_Display_Hysteresis = i_Display_Hysteresis;
	}

	public boolean isU_Display_Hysteresis() {
		return U_Display_Hysteresis;
	}

	public void setU_Display_Hysteresis(boolean u_Display_Hysteresis) {
		U_Display_Hysteresis = u_Display_Hysteresis;
	}
}
