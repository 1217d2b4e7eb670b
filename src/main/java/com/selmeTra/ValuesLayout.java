/*
 * One page of the tabbed values view. The constructor inflates the shared values frame and adds
 * the I Z U, R L or combined layout chosen by MESURETYPE. setMesure then formats a record into
 * that layout's text views using a formatter passed in and shared with the activity. The pictogram
 * is drawn only while the page is marked current, and each page keeps its own loop alarm blink
 * counter.
 */
package com.selmeTra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import communication.Record;

public class ValuesLayout extends LinearLayout {
	
	public static final byte MESURE_IZU = 1;
	public static final byte MESURE_RL = 2;
	public static final byte MESURE_ALL = 3;

	/**
	 * Set once by the constructor; it picks both the inflated layout and the setMesure branch.
	 * Other values add no layout and make setMesure write no values.
	 */
	public byte MESURETYPE;
	
	DataFormatting formatingMeasure;
	
	/**
	 * Marks the visible page; false until setCurrent is called.
	 */
	boolean current = false;
			
	
	public ValuesLayout(final Context context, final byte mesureType, DataFormatting dataFormatting) {
		super(context);
		
		MESURETYPE = mesureType;
		
		formatingMeasure = dataFormatting; 
		
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the frame to this view, so layoutValues can be found below.
		layoutInflater.inflate(R.layout.layout_values, this, true);
	
		View mesureLayout = null;
		
		switch (MESURETYPE) {
			case MESURE_IZU:
				mesureLayout = layoutInflater.inflate(R.layout.i_z_u, null);
				break;
			case MESURE_RL:
				mesureLayout = layoutInflater.inflate(R.layout.r_l, null);
				break;
			case MESURE_ALL:
				mesureLayout = layoutInflater.inflate(R.layout.all, null);
			
			default :
		}
		
		if(mesureLayout != null){
			final LinearLayout layoutValues = (LinearLayout) findViewById(R.id.layoutValues);
			// Zero width with weight 1 lets the measure layout fill the row.
			layoutValues.addView(mesureLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
	
	}
	

	/**
	 * findViewById searches only inside this page, so the three pages can reuse ids such as A, Z
	 * and V without clashing.
	 */
	public void setMesure(Record recordBdd){
		if(current) GeneralActivity.Gen_SetPictogrammeValues(recordBdd, findViewById(R.id.layoutPictogramme));

		switch(MESURETYPE){
			case MESURE_IZU : setMesureForIZU(recordBdd);
				break;
			case MESURE_RL : setMesureForRL(recordBdd);
				break;
			case MESURE_ALL : setMesureForALL(recordBdd);
				break;
		}
	}

	
	static final String Ohm = " Ω";
	/**
	 * Per-page blink counter running from 0 to 9: the first five records of a cycle show "LOOP Ω"
	 * and the next five show the value.
	 */
	private int count = 0;

	/**
	 * Writes current, Z, loop voltage and frequency. The frequency ends up with the "@ " prefix
	 * from the second write.
	 */
	private void setMesureForIZU(Record recordBdd){
	
		boolean alerte = (recordBdd.getStatus_value().isLoop_Alarm_Enabled() &&
				recordBdd.getStatus_value().isLoop_Alarm_Trigger());
		
		TextView amperes = (TextView) findViewById(R.id.A);
		TextView impedance = (TextView) findViewById(R.id.Z);
		TextView frequence = (TextView) findViewById(R.id.Hz);
		TextView voltage = (TextView) findViewById(R.id.V);
					
		//Amperes
		String formatedI = formatingMeasure.currentFormat(recordBdd.getI_value(),
				recordBdd.getStatus_value().isClamp_Opened(), recordBdd.getStatus_value().isLowBat());
		//Impedance
		String formatedZ = formatingMeasure.impedanceFormat(recordBdd.getZ_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),	recordBdd.getStatus_value().isHigh_Z_Loop());
		//Loop voltage
		String formatedU = formatingMeasure.voltageFormat(recordBdd.getU_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),	recordBdd.getStatus_value().isHigh_Z_Loop());
		//Frequence
		String formatedF = recordBdd.getFrequency_value() + " Hz";
		
		frequence.setText(formatedF);
		
		// Write		
		amperes.setText(formatedI + DataFormatting.getAUnit());
		impedance.setText(formatedZ + DataFormatting.getZUnit());
		voltage.setText(formatedU + DataFormatting.getVUnit());
		frequence.setText("@ " + formatedF);
					
		// An under-range Z stops the blink and leaves the counter where it is, so the cycle
		// resumes from there once a readable value returns.
		if(alerte && !formatedZ.equals(DataFormatting.underRange)){		
			
			if(count < 5){
				impedance.setText("LOOP Ω");
				count++;
			}
			else if(count >= 5 && count < 10){
				impedance.setText(formatedZ + DataFormatting.getZUnit());
				count++;
			}
			
			if(count == 10) count = 0;
		}
	}
	
	
	/**
	 * Shows R in the Z field with the ohm unit, plus L. The RZFlag text reads "R = Z" while the
	 * status flag is set and is cleared otherwise.
	 */
	private void setMesureForRL(Record recordBdd){
		
		boolean r_eq_z = false;
		
		boolean alerte = (recordBdd.getStatus_value().isLoop_Alarm_Enabled() && recordBdd.getStatus_value().isLoop_Alarm_Trigger());
	
		// Mode A - I
		String formatedI = formatingMeasure.currentFormat(recordBdd.getI_value(), recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat());
		// Impedance							
		String formatedR = formatingMeasure.impedanceFormat(recordBdd.getR_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),
				recordBdd.getStatus_value().isHigh_Z_Loop());
		// Inductance
		String formatedL = formatingMeasure.inductanceFormat(recordBdd.getL_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),
				recordBdd.getStatus_value().isR_Equal_Z());
		//r_eq_z
		r_eq_z = recordBdd.getStatus_value().isR_Equal_Z();
			
		TextView inductance = (TextView) findViewById(R.id.µH);
		TextView impedance = (TextView) findViewById(R.id.Z);
		TextView r_eq_z_text = (TextView) findViewById(R.id.RZFlag);
		
		// Write
		
		inductance.setText(formatedL + DataFormatting.getLUnit());
		impedance.setText(formatedR + DataFormatting.getZUnit());
		
		if(r_eq_z) r_eq_z_text.setText("R = Z");
		else r_eq_z_text.setText("");
		
		// The blink checks R against under range, since R is what this field shows.
		if(alerte && !formatedR.equals(DataFormatting.underRange)){		
			
			if(count < 5){
				impedance.setText("LOOP Ω");
				count++;
			}
			else if(count >= 5 && count < 10){
				impedance.setText(formatedR + DataFormatting.getZUnit());
				count++;
			}
			
			if(count == 10) count = 0;
		}
	}
	
	
	/**
	 * Writes all six values. The blink toggles Z and R together and needs both to be readable, so
	 * one under-range value stops it for both.
	 */
	private void setMesureForALL(Record recordBdd){

		boolean alerte = (recordBdd.getStatus_value().isLoop_Alarm_Enabled() && recordBdd.getStatus_value().isLoop_Alarm_Trigger());
	
		TextView amperes = (TextView) findViewById(R.id.A);
		TextView impedance = (TextView) findViewById(R.id.Z);
		TextView voltage = (TextView) findViewById(R.id.V);
		TextView impedanceR = (TextView) findViewById(R.id.A2);
		TextView inductance = (TextView) findViewById(R.id.µH);
		TextView frequence = (TextView) findViewById(R.id.Hz);
		
	
		//Amperes
		String formatedI = formatingMeasure.currentFormat(recordBdd.getI_value(), recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat());		
		//Impedance
		String formatedZ = formatingMeasure.impedanceFormat(recordBdd.getZ_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),
				recordBdd.getStatus_value().isHigh_Z_Loop());
		//Loop voltage
		String formatedU = formatingMeasure.voltageFormat(recordBdd.getU_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),
				recordBdd.getStatus_value().isHigh_Z_Loop());
		//Impedance R
		String formatedR = formatingMeasure.impedanceFormat(recordBdd.getR_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),
				recordBdd.getStatus_value().isHigh_Z_Loop());
		//Inductance
		String formatedL = formatingMeasure.inductanceFormat(recordBdd.getL_value(), 
				recordBdd.getStatus_value().isClamp_Opened(),
				recordBdd.getStatus_value().isLowBat(),
				recordBdd.getStatus_value().isR_Equal_Z());		
	
		//Frequence
		String formatedF = recordBdd.getFrequency_value() + " Hz";

		
		// Write
		amperes.setText(formatedI + DataFormatting.getAUnit());
		impedance.setText(formatedZ + DataFormatting.getZUnit());
		voltage.setText(formatedU + DataFormatting.getVUnit());
		impedanceR.setText(formatedR + DataFormatting.getZUnit());
		inductance.setText(formatedL + DataFormatting.getLUnit());
		frequence.setText("@ " + formatedF);

		if(alerte && !formatedZ.equals(DataFormatting.underRange) && !formatedR.equals(DataFormatting.underRange)){		
			
			if(count < 5){
				impedance.setText("LOOP Ω");
				impedanceR.setText("LOOP Ω");
				count++;
			}
			else if(count >= 5 && count < 10){
				impedance.setText(formatedZ + DataFormatting.getZUnit());
				impedanceR.setText(formatedR + DataFormatting.getZUnit());
				count++;
			}
			
			// Example: count 4 shows LOOP in both fields and becomes 5, while count 9 shows both
			// values, becomes 10 and is reset here.
			if(count == 10) count = 0;
		}	
	}
	
	public boolean isCurrent() {
		return current;
	}


	public void setCurrent(boolean current) {
		this.current = current;
	}
	
}
