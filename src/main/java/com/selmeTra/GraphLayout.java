/*
 * Builds one graph tab: it inflates a layout holding a MultitouchPlot, min/max/avg text fields and
 * an overlay "toast", then init configures the axes and the time window from the constructor
 * arguments. Each reading enters through setMesure, which checks the status flags and formats the
 * raw value with DataFormatting for the measure type. It then parses the result to a float and
 * passes it to addNewPoint, which either appends to measureSeries or writes into it as a ring
 * buffer. pointPosition, measureSeries and maxRangeValueLength are shared by the formatter,
 * addNewPoint, addMarkerPlayPause and clearGraph. clearGraph is what returns them to their start
 * state.
 */
package com.selmeTra;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.YPositionMetric;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XValueMarker;
import com.androidplot.xy.XYStepMode;
import com.selmeTra.widgets.FontableTextView;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class GraphLayout extends LinearLayout {
	
	public static String TAG = "GraphTabsActivity";
	public boolean isBound = false;
	public boolean isregistered = false;
	/**
	 * Looked up in init and used by almost every method, so nothing here works until the
	 * constructor has run init.
	 */
	private MultitouchPlot dynamicPlot;
	
	TextView txt_min;
	TextView txt_max;
	TextView txt_avg;
	
	public static final int ICON_HOLD				= R.drawable.icone_hold;
	public static final int ICON_LOW_BAT			= R.drawable.icone_lowbat;	
	public static final int ICON_CLAMP_OPENED		= R.drawable.icone_prehold;
	
	/**
	 * A reading exactly equal to -1.0f is treated as unstable: it shows the clamp-opened icon and
	 * is never plotted, even if -1.0 was a real value.
	 */
	public static final float Value_Instable_Measure	= -1.0f;

	public static final String MESURE_Z = "Z";
	public static final String MESURE_U = "U";
	public static final String MESURE_I = "I";
	public static final String MESURE_R = "R";
	public static final String MESURE_L = "L";
	/**
	 * Overwritten by the constructor and compared case-insensitively with the MESURE_* constants
	 * in setMesure. Any other value makes every sample be dropped.
	 */
	public String MESURETYPE = "MESURETYPE";

	/**
	 * Slot last written in FIFO mode. -1 means nothing has been written yet, so the first
	 * addNewPoint moves it to 0.
	 */
	private int pointPosition = -1;
	float mesure = 0;
	boolean current =  false ;
	boolean isToastRun = false;

	
	float float_value = 0;
	
	public static int TOAST_ICON 	= 0;
	public static int TOAST_TXT	= 1;
	int type_Toast;
	
	/**
	 * One shared position, offset 0 from the top, used for every play/pause marker.
	 */
	YPositionMetric markerYPosition = new YPositionMetric(0, YLayoutStyle.ABSOLUTE_FROM_TOP);
	
	LinearLayout toastLayout;
	FontableTextView txtToast;
	ImageView imageToast;
	int height ;
	
	SimpleXYSeries measureSeries;

	double div;
	
	public int nbrMesure = 0;
	/**
	 * Longest range label seen in the current labelling pass. It is reset to 0 at the top label or
	 * by clearGraph, so the label column can shrink on the next pass.
	 */
	float maxRangeValueLength = 0;
	
	int mode;
	int timeWindow;
	
	/**
	 * Starts as the window in seconds (timeWindow*60) and is rescaled in init. It is both the
	 * domain length and the FIFO capacity.
	 */
	int sizeTimeWindow;
	
	Context context;
	
	DataFormatting formatingMeasure;
	
	/**
	 * The layout is inflated into this view before init so that findViewById can find the plot and
	 * the text views. The fields are assigned first because init reads timeWindow, mode and
	 * MESURETYPE.
	 */
	public GraphLayout(Context context,String Mesuretype, int Mode, int TimeWindow, DataFormatting formatingMeasure) {
		super(context);
		this.context = context;
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.graph_tab, this, true);
		
		this.MESURETYPE = Mesuretype;
		this.mode = Mode;
		this.timeWindow = TimeWindow;
		// For example, TimeWindow 5 gives 300.
		this.sizeTimeWindow = timeWindow*60;
		this.formatingMeasure = formatingMeasure;
		init();
	}

	
	public boolean isCurrent() {
		return current;
	}


	/**
	 * Marks this tab as the visible one. Toasts are shown only while this is true.
	 */
	public void setCurrent(boolean current) {
		this.current = current;
	}


	protected void init() {
		Log.i(TAG,"MESURETYPE="+MESURETYPE);
		
		 // set up the plot
        dynamicPlot = (MultitouchPlot) findViewById(R.id.mySimpleXYPlot);
        dynamicPlot.setTitle("");
        dynamicPlot.setDomainLabel("");
        dynamicPlot.setRangeLabel("");
        // Starting width only; the range formatter below changes it as the label lengths become
        // known.
        dynamicPlot.getGraphWidget().setRangeLabelWidth(50);
        
        dynamicPlot.getGraphWidget().setRangeValueFormat(new Format() {
			
			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				final float value = ((Number) object).floatValue();
				String tempValue =String.valueOf(value);
				
				// Catches small values printed in scientific notation and rounds them to three
				// decimals: 0.0012 prints as "1.2E-3" and becomes "0.001", while 0.0001 becomes
				// "0.0".
				if (tempValue.contains("E-")){
					tempValue = String.valueOf((double)Math.round((double)value*1000)/(double)1000);
				}
				int tempLength = tempValue.length();
			
				// Each label is compared with the plot's getBorne_sup value to find the last label
				// of a pass.
				float maxRangeValue = (float) dynamicPlot.getBorne_sup();
				
				// widen the range label area to fit the longest label seen
				if (tempLength > maxRangeValueLength) {
					maxRangeValueLength = tempLength;
						// The width only grows within a pass, because this runs only when a longer
						// label appears. For example, "-10.0" (length 5) gives 50, and a
						// 10-character label gives 73.
						if (maxRangeValueLength > 0 && maxRangeValueLength <= 3){
						dynamicPlot.getGraphWidget().setRangeLabelWidth(40);
					} else if (maxRangeValueLength > 3 && maxRangeValueLength <= 6){
						dynamicPlot.getGraphWidget().setRangeLabelWidth(50);
					} else if (maxRangeValueLength > 6  && maxRangeValueLength <= 9) {
						dynamicPlot.getGraphWidget().setRangeLabelWidth(60);
					} else if (maxRangeValueLength > 9 && maxRangeValueLength <= 12) {
						dynamicPlot.getGraphWidget().setRangeLabelWidth(73);						
					} else if  (maxRangeValueLength > 12 && maxRangeValueLength <= 15){
						dynamicPlot.getGraphWidget().setRangeLabelWidth(83);						
					} else if  (maxRangeValueLength > 15 && maxRangeValueLength <= 18){
						dynamicPlot.getGraphWidget().setRangeLabelWidth(93);
						
					} else {
						dynamicPlot.getGraphWidget().setRangeLabelWidth(105);
					}
				}
				// Exact float equality. Resetting here lets the next redraw size the column from
				// scratch.
				if (value == maxRangeValue) // x=maxRangeValue means it is the max range label
				{
					maxRangeValueLength = 0;
				}
				
				return new StringBuffer(tempValue);
			}
			
			@Override
			public Object parseObject(final String string, final ParsePosition position) {
				return null;
			}
		});
		
		measureSeries = new SimpleXYSeries("");
		// With implicit x values, each point's index in the series is its x, so the domain
		// 0..sizeTimeWindow counts samples.
		measureSeries.useImplicitXVals();
		dynamicPlot.getLegendWidget().setVisible(false);
		LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.BLUE, Color.BLUE, null, null);
		dynamicPlot.addSeries(measureSeries,series1Format); // add a new series to the xyplot
    	dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        dynamicPlot.setTicksPerDomainLabel(1);
        dynamicPlot.setTicksPerRangeLabel(1);
        dynamicPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
        dynamicPlot.getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1, 1}, 1));
        // The range starts fixed at -10..10 with a label every 2 units.
        dynamicPlot.setRangeBoundaries(-10, 10, BoundaryMode.FIXED);
        dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2);
      
        dynamicPlot.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);
        dynamicPlot.setPlotMargins(0, 0, 0, 0);
        dynamicPlot.setPlotPadding(0, 0, 0, 0);
     
                 
        dynamicPlot.getGraphWidget().getRangeGridLinePaint().setColor(getResources().getColor(R.color.graph_graduations));
        dynamicPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(getResources().getColor(R.color.graph_graduations));
        dynamicPlot.getGraphWidget().getRangeOriginLabelPaint().setColor(getResources().getColor(R.color.graph_graduations));
        dynamicPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(getResources().getColor(R.color.graph_graduations));
        dynamicPlot.getGraphWidget().getRangeOriginLabelPaint().setColor(getResources().getColor(R.color.graph_graduations));
        dynamicPlot.getGraphWidget().getDomainLabelPaint().setColor(getResources().getColor(R.color.graph_graduations));
        dynamicPlot.getGraphWidget().getRangeLabelPaint().setColor(getResources().getColor(R.color.graph_graduations));
        
        dynamicPlot.getGraphWidget().getBackgroundPaint().setColor(getResources().getColor(R.color.graph_fond_bordure));
        dynamicPlot.getBackgroundPaint().setColor(getResources().getColor(R.color.graph_bordure));
         
        dynamicPlot.getBorderPaint().setColor(Color.WHITE);
        dynamicPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
        dynamicPlot.getGraphWidget().position(0, XLayoutStyle.RELATIVE_TO_CENTER, 0, YLayoutStyle.RELATIVE_TO_CENTER, AnchorPosition.CENTER);
        dynamicPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(getResources().getInteger(R.integer.domain_origin_size));
        dynamicPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getInteger(R.integer.domain_label_size));
        dynamicPlot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(getResources().getInteger(R.integer.range_origin_size));
        dynamicPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getInteger(R.integer.range_label_size));
        dynamicPlot.getGraphWidget().setMarginBottom(getResources().getInteger(R.integer.graph_margin_bottom));
        dynamicPlot.getGraphWidget().setMarginLeft(getResources().getInteger(R.integer.graph_margin_left));
        // Removes the legend, range label and title widgets from the layout, which leaves the
        // centred graph widget as the plot's content.
        dynamicPlot.getLayoutManager().remove(dynamicPlot.getLegendWidget());
        dynamicPlot.getLayoutManager().remove(dynamicPlot.getRangeLabelWidget());
        dynamicPlot.getLayoutManager().remove(dynamicPlot.getTitleWidget());
        
        // Window scaling: 5 gives 300 doubled to 600. 60 gives 3600 halved to 1800. Values from 11
        // to 30 or above 60 are left as they are; for example, 20 stays at 1200.
        if(timeWindow<=10)
        {
        	sizeTimeWindow=sizeTimeWindow*2;
        }else if(timeWindow>30 && timeWindow <=60)
        {
        	sizeTimeWindow= sizeTimeWindow/2;
        }
        
        // One tenth of the window, so the domain always shows ten steps. For example, 600 gives
        // 60.0.
        div= sizeTimeWindow*0.1;

        dynamicPlot.setXAxediv(div);
        
        dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, div);
        dynamicPlot.setDomainLabel("(s)");
        dynamicPlot.setDomainFormat(timeWindow);
        // The sample size and the domain bounds both use sizeTimeWindow, so the x axis spans
        // exactly one buffer of points.
        dynamicPlot.setSampleSize(sizeTimeWindow);
        dynamicPlot.setDomainBoundaries(0, sizeTimeWindow, BoundaryMode.FIXED);
        dynamicPlot.setModeGraph(mode);
        
        txt_min = (TextView) findViewById(R.id.txtMin);
		txt_max = (TextView) findViewById(R.id.txtMax);
		txt_avg = (TextView) findViewById(R.id.txtAvg);	
		
        // The plot receives the measure type and the three summary fields. clearGraph blanks these
        // fields directly.
        dynamicPlot.setMesureType(MESURETYPE);
        dynamicPlot.setFieldMin(txt_min);
        dynamicPlot.setFieldMax(txt_max);
        dynamicPlot.setFieldAvg(txt_avg);

        // The toast is an overlay inside this layout, not an Android Toast. Its visibility is the
        // state that isToastVisible reads.
        toastLayout = (LinearLayout) findViewById(R.id.toast_layout_root);
		
		txtToast = (FontableTextView) findViewById(R.id.textToast);
		txtToast.setTextColor(getResources().getColor(R.color.red));
		imageToast = (ImageView) findViewById(R.id.imageToast);
	}
	

	/**
	 * The flags are checked in a fixed priority: low battery, pre-hold, hold, then an unstable
	 * value. Each one returns before anything is plotted, so no point is added while any of them
	 * holds. isStandBy and isNoLink are only passed on to the formatter.
	 */
	public void setMesure(final float data, boolean isHold, boolean isPreHold, boolean isLoBat, boolean isStandBy, boolean isNoLink) {  
        
		Log.i(TAG, "setMesure");
		Log.i(TAG, "MESURETYPE="+MESURETYPE);
		Log.i(TAG, "iscurrent="+isCurrent());
		
		if (isLoBat == true) {
			if(isCurrent())
			{
				showToastWithIcon(ICON_LOW_BAT);
			}
			return;
		}

		if (isPreHold == true) {
			if(isCurrent())
			{
				showToastWithIcon(ICON_CLAMP_OPENED);
			}
			return;
		}

		if (isHold == true) {
			if(isCurrent())
			{
				showToastWithIcon(ICON_HOLD);
			}
			return;
		}

		if (data == GraphLayout.Value_Instable_Measure) {
			if(isCurrent())
			{
				showToastWithIcon(ICON_CLAMP_OPENED);
			}
			return;
		}
		
		// A plottable sample clears any earlier toast. An over- or under-range string found below
		// can then show a new one.
		if(isToastVisible())
		{
			cancelToast();
		}
		
		// Every branch follows the same steps: format, skip on null, change ',' to '.' for
		// Float.parseFloat, then parse. A parse failure means the text is a status word, and only
		// over/under range are shown, with a unit.
		if (MESURETYPE.equalsIgnoreCase(MESURE_I)) { 
			Log.i(TAG, "*** I value ***");
			
			String I_for = formatingMeasure.currentFormat(data, isPreHold, isLoBat); 
			if (I_for==null){
				return;				
			}
			
			String I_unit = DataFormatting.getAUnit();
			
			I_for = I_for.replace(",", ".");
			Log.i(TAG, "I_for="+I_for+" "+I_unit);
			
			try {
				
				
				float_value = Float.parseFloat(I_for);
				
				// For example, 1.2345 A becomes round(1234500)/1000 = 1234.5 mA. The cast to float
				// comes before the division, so the fraction is kept.
				if (I_unit.equalsIgnoreCase(DataFormatting.Amp)) {
					// conversion of A to mA
					float_value = (float) Math.round(float_value * 1000 * 1000) / 1000;
				}
				Log.i(TAG, "i_value=" + float_value + "  mA");
				
			} catch (Exception e) {
				Log.i(TAG, "problem when converting string to float Maybe O.R or ---- ");
				if(isCurrent()){
					// This toast always uses the milliamp unit, whatever unit getAUnit reported.
					if (I_for.equalsIgnoreCase(DataFormatting.overRange) || I_for.equalsIgnoreCase(DataFormatting.underRange)) {
						showToastWithTxt(I_for + DataFormatting.mAmp);
					} 
				} 
				return;
			}
		}  else if (MESURETYPE.equalsIgnoreCase(MESURE_Z)) { 
			Log.i(TAG, "*** Z value ***");
			
			String value_for = formatingMeasure.impedanceFormat(data, isPreHold, isLoBat,isStandBy); 
			if (value_for==null){
				return;				
			}
			
			String unit = DataFormatting.getZUnit();
			
			value_for = value_for.replace(",", ".");
			Log.i(TAG, "value="+value_for+" "+unit);
			
			try {
								
				float_value = Float.parseFloat(value_for); 
				
				Log.i(TAG, "Z_value="+float_value+" "+unit);
				
			} catch (Exception e) {
				Log.i(TAG, "problem when converting string to float Maybe O.R or ---- ");
				if(isCurrent()){
					if (value_for.equalsIgnoreCase(DataFormatting.overRange) || value_for.equalsIgnoreCase(DataFormatting.underRange)) {
						showToastWithTxt(value_for + unit);
					} 
				} 
				return;
			}
		} else if (MESURETYPE.equalsIgnoreCase(MESURE_U)) { 
			Log.i(TAG, "*** U value ***");
			
			// Voltage uses voltageFormat and getVUnit; the parse-and-toast handling is the same as
			// the other branches.
			String value_for = formatingMeasure.voltageFormat(data, isPreHold, isLoBat, isStandBy); 
			if (value_for==null){
				return;				
			}
			
			String unit = DataFormatting.getVUnit();
			
			value_for = value_for.replace(",", ".");
			Log.i(TAG, "value="+value_for+" "+unit);
			
			try {
								
				float_value = Float.parseFloat(value_for); 
				
				Log.i(TAG, "U_value="+float_value+" "+unit);
				
			} catch (Exception e) {
				Log.i(TAG, "problem when converting string to float Maybe O.R or ---- ");
				if(isCurrent()){
					if (value_for.equalsIgnoreCase(DataFormatting.overRange) || value_for.equalsIgnoreCase(DataFormatting.underRange)) {
						showToastWithTxt(value_for + unit);
					} 
				} 
				return;
			}
		} else if (MESURETYPE.equalsIgnoreCase(MESURE_R)) { 
			Log.i(TAG, "*** R value ***");
			
			// R shares impedanceFormat and getZUnit with Z, so both are formatted the same way.
			String value_for = formatingMeasure.impedanceFormat(data, isPreHold, isLoBat,isStandBy); 
			if (value_for==null){
				return;				
			}
			
			String unit = DataFormatting.getZUnit();
			
			value_for = value_for.replace(",", ".");
			Log.i(TAG, "value="+value_for+" "+unit);
			
			try {
								
				float_value = Float.parseFloat(value_for); 
				
				Log.i(TAG, "R_value="+float_value+" "+unit);
				
			} catch (Exception e) {
				Log.i(TAG, "problem when converting string to float Maybe O.R or ---- ");
				if(isCurrent()){
					if (value_for.equalsIgnoreCase(DataFormatting.overRange) || value_for.equalsIgnoreCase(DataFormatting.underRange)) {
						showToastWithTxt(value_for + unit);
					} 
				} 
				return;
			}
		}  else if (MESURETYPE.equalsIgnoreCase(MESURE_L)) { 
			Log.i(TAG, "*** L value ***");
			
			// Inductance passes isNoLink to its formatter where the other types pass isStandBy.
			String L_for = formatingMeasure.inductanceFormat(data, isPreHold, isLoBat,isNoLink); 
			if (L_for==null){
				return;				
			}
			
			String L_unit = DataFormatting.getLUnit();
			
			L_for = L_for.replace(",", ".");
			Log.i(TAG, "L_for="+L_for+" "+L_unit);
			
			try {
								
				float_value = Float.parseFloat(L_for); 
				
				// For example, 0.25 mH becomes 250.0 µH.
				if (L_unit.equalsIgnoreCase(DataFormatting.mInd)) {
					// conversion of mH to uH
					float_value = (float) Math.round(float_value * 1000 * 1000) / 1000;
				}
				
				Log.i(TAG, "L_value="+float_value+" μH");
				
			} catch (Exception e) {
				Log.i(TAG, "problem when converting string to float Maybe O.R or ---- ");
				if(isCurrent()){
					if (L_for.equalsIgnoreCase(DataFormatting.overRange) || L_for.equalsIgnoreCase(DataFormatting.underRange)) {
						showToastWithTxt(L_for + DataFormatting.Ind);
					} 
				} 
				return;
			}

		} else {
			// An unknown measure type drops the sample without plotting it.
			return;
		}
		
        // The point is stored first so that drawNewPoint sees it.
        addNewPoint(float_value);
        dynamicPlot.drawNewPoint();
   
    }
	
	 public boolean isToastVisible(){
	    	if(toastLayout.getVisibility() == View.VISIBLE){
	    		return true;	    		
	    	}
	    	
	    return false;	
    }
	 
	 void cancelToast(){
	    	toastLayout.setVisibility(View.GONE);
	    }

	 public void refresh(){
		 dynamicPlot.refresh();
	 }
	 
	/**
	 * Points are removed one at a time from the end. pointPosition is reset only in FIFO mode, the
	 * mode where addNewPoint reads it. The domain is then restored to 0..sizeTimeWindow, the
	 * scroll/zoom lock is released and the markers are removed.
	 */
	public void clearGraph() {
		while (measureSeries.size() > 0) {
			measureSeries.removeLast();
		}
		
		// FIFO mode
		if (dynamicPlot.getModeGraph() == MultitouchPlot.MODE_FIFO) {
			pointPosition = -1;
		}
		maxRangeValueLength = 0;
		
		Number originDomain = dynamicPlot.getDomainOrigin();
		if (originDomain!=null){
			// The series is empty at this point, so the plot receives the domain origin and 0.
			dynamicPlot.setBornInfSupValue(originDomain.intValue(),measureSeries.size());
		}
		
		dynamicPlot.setDomainBoundaries(0, sizeTimeWindow, BoundaryMode.FIXED);
		dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, div);
		
		txt_max.setText("");
		txt_min.setText("");
		txt_avg.setText("");
		dynamicPlot.setIsInScrollZoomLock(false);
		dynamicPlot.removeMarkers();
		dynamicPlot.redraw();
		
		if(isCurrent())
		{
			if(isToastVisible())
			{
				cancelToast();
			}
		}
	}
	
    /**
     * FIFO trace with sizeTimeWindow 600: the first 600 calls move pointPosition from 0 to 599 and
     * append. Call 601 computes 599 % 599 = 0 and overwrites slot 0. The index stays in step with
     * the series only if both start out empty, as clearGraph arranges. In trend mode the series
     * grows by one point per sample.
     */
    public void  addNewPoint(final float Y_value){
    	
    	// mode 0 appends, otherwise the series is a circular FIFO
    	if (dynamicPlot.getModeGraph() == MultitouchPlot.MODE_TREND){    		
			measureSeries.addLast(null,Y_value);
					
		} else {
			
			if (pointPosition >= sizeTimeWindow-1){
    			pointPosition = pointPosition%(sizeTimeWindow-1);
    		} else {
    			pointPosition = pointPosition+1;
    		}
			
	        if (measureSeries.size() < sizeTimeWindow){	        	
	        	measureSeries.addLast(null,Y_value);
	        	dynamicPlot.SetPositionFifoMarker(measureSeries.size()-1);
	        } else {	        	
	        	measureSeries.setY(Y_value,pointPosition);
	        	dynamicPlot.SetPositionFifoMarker(pointPosition);
	        }         
		}
    }
    
    /**
     * In trend mode the marker goes at series.size(), the x where the next sample will land. In
     * FIFO mode it goes at the slot written last. Either way the x is stored with the plot before
     * the red marker is added and the plot redrawn.
     */
    void addMarkerPlayPause() {
    	
    	if (dynamicPlot.getModeGraph() == MultitouchPlot.MODE_TREND) {
    		dynamicPlot.storeMarker(measureSeries.size());
    		dynamicPlot.addMarker(new XValueMarker(measureSeries.size(),"",markerYPosition,Color.RED,Color.RED));
    		
    	} else {    		
    		dynamicPlot.storeMarker(pointPosition);
    		dynamicPlot.addMarker(new XValueMarker(pointPosition,"",markerYPosition,Color.RED,Color.RED));
    	}
    
    	dynamicPlot.redraw();
	}
    
    /**
     * The icon and text toasts share toastLayout, so whichever is shown last replaces the other.
     * type_Toast records which one is showing.
     */
    public void showToastWithIcon(final int resIdIcon) {
    	txtToast.setVisibility(View.GONE);
    	imageToast.setVisibility(View.VISIBLE);
    	imageToast.setImageResource(resIdIcon);
    	toastLayout.setVisibility(View.VISIBLE);
    	type_Toast= TOAST_ICON;
    }
    
    public void showToastWithTxt(final String txt) {
    	imageToast.setVisibility(View.GONE);
    	txtToast.setVisibility(View.VISIBLE);
    	txtToast.setText(txt);
    	toastLayout.setVisibility(View.VISIBLE);
    	type_Toast= TOAST_TXT;
    }
    
}
