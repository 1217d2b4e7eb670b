/*
 * Extends an Androidplot XYPlot to show one growing data series, follow its newest points, and let
 * the user pan the X axis with one finger or pinch-zoom it with two. Every window change runs
 * through the same steps. A candidate domain is built by drawNewPoint, by refresh, or by scroll or
 * zoom plus their clamp methods; the stored markers are then redrawn in it. setBornInfSupValue
 * turns the visible Y spread into fixed axis limits through calculBornes, and
 * refreshMinMaxAvgValueWithRange writes the min, max and average to three labels. The state they
 * share is the last series added, X and Y extremes updated incrementally, and a lock flag set by
 * gestures and cleared by refresh. The three labels must be set before data is shown, and
 * addSeries must run before any touch, drawNewPoint or refresh.
 */
package com.selmeTra;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.YPositionMetric;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XValueMarker;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesFormatter;
import com.androidplot.xy.XYStepMode;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.abs;
import static java.lang.Math.floor;
import static java.lang.Math.log;
import static java.lang.Math.pow;

public class MultitouchPlot extends XYPlot implements View.OnTouchListener {
    public static String TAG = "MultitouchPlot";

    /**
     * Values for MODE_G: in trend mode refresh keeps the newest point centred in a SAMPLE_SIZE
     * window, while in fifo mode the domain stays at 0..SAMPLE_SIZE and the fifo marker is
     * redrawn.
     */
    public static final int MODE_TREND = 0;
    public static final int MODE_FIFO = 1;
    /**
     * Current display mode; it is 0, which is MODE_TREND, until setModeGraph is called.
     */
    int MODE_G;
    /**
     * Width of the visible X window in points; drawNewPoint and refresh size the domain from it,
     * and refresh's trend mode uses its integer half.
     */
    public int SAMPLE_SIZE;
    /**
     * Reset to 0 by addSeries and moved to the series size by calculateNewMaxMin, so each scan
     * covers only the points appended since the previous one.
     */
    private int offset; // indice à partir duquel le calcul min max est repris
    // We can be in state: tap, scroll or zoom:
    private static final int NONE = 0;
    /**
     * Set on the first finger down and again when one of two fingers lifts; move events then pan.
     */
    private static final int ONE_FINGER_DRAG = 1;
    /**
     * Set only when a second finger lands more than 5 px away horizontally; move events then zoom.
     */
    private static final int TWO_FINGERS_DRAG = 2;
    private int mode = NONE;

    /**
     * The last series passed to addSeries; every range, statistic and touch computation reads this
     * one series, so it must be set before onTouch, drawNewPoint or refresh run.
     */
    XYSeries seriesXY;

    // Calcul Min Max
    private Number minXSeriesValue;
    /**
     * Extremes of X and Y seen so far; they start null and only widen, and the scroll and zoom
     * clamps keep the candidate domain inside the X pair.
     */
    private Number maxXSeriesValue;
    /**
     * Candidate domain computed by scroll or zoom and then clamped; it is -1 until the first
     * gesture and is applied only when newMinX is 0 or more and below newMaxX.
     */
    private Number newMinX = -1;
    private Number newMaxX = -1;
    private Number minYSeriesValue;
    private Number maxYSeriesValue;
    /**
     * Declared volatile so that a value written through setIsInScrollZoomLock on one thread is
     * seen by onTouch and drawNewPoint on another.
     */
    volatile boolean isInScrollZoomLock = false;

    // Drag variables
    private PointF firstFinger;
    /**
     * Pixel change of the last one-finger move; firstFinger holds the finger position from the
     * previous event.
     */
    private float lastScrolling;
    /**
     * Signed horizontal gap x0 - x1 between the first two pointers, so its sign tells which finger
     * is on the left.
     */
    private float distBetweenFingers;

    // Calcul bornes pour Y
    double borne_inf;
    /**
     * borne_inf and borne_sup are the Y-axis limits written by calculBornes, and division is their
     * tick step; xAxediv is the X tick step that drawNewPoint and refresh apply.
     */
    double borne_sup;
    double xAxediv;
    double division;

    // TextView correspondant au min max avg graphique
    TextView fieldAvg;
    /**
     * refreshMinMaxAvgValueWithRange writes to these labels without null checks; mesureType
     * selects its unit branch by a case-insensitive match against the GraphLayout constants.
     */
    TextView fieldMin;
    TextView fieldMax;
    public String mesureType = "MESURETYPE";

    // fifo mode marker
    List<Number> storePositionMarker = new ArrayList<>();
    /**
     * Every marker is placed at Y position 0, measured from the top of the plot.
     */
    YPositionMetric markerYPosition = new YPositionMetric(0,YLayoutStyle.ABSOLUTE_FROM_TOP);
    /**
     * One reusable fifo marker that SetPositionFifoMarker moves. Like all field initializers, this
     * runs after the XYPlot constructor returns, so getResources reads the view's context.
     */
    XValueMarker posFifoMarker = new XValueMarker(0, "", markerYPosition, getResources().getColor(R.color.graph_marker_fifo), getResources().getColor(R.color.graph_marker_fifo));
    /**
     * Index of the fifo marker, or -1 when there is none; removeMarkers resets it to -1.
     */
    Number indexFifoMarker = -1;
    /**
     * Each constructor makes the plot its own touch listener, so onTouch receives the gestures on
     * this view.
     */
    public MultitouchPlot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchHandling();
    }
    public MultitouchPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHandling();
    }
    public MultitouchPlot(Context context, String title) {
        super(context, title);
        initTouchHandling();
    }

    public boolean isInScrollZoomLock() {
        return isInScrollZoomLock;
    }

    public void setIsInScrollZoomLock(boolean in) {
        isInScrollZoomLock = in;
    }

    public void setFieldMin(TextView field) {
        fieldMin = field;
    }
    public void setFieldAvg(TextView field) {
        fieldAvg = field;
    }
    public void setFieldMax(TextView field) {
        fieldMax = field;
    }
    public void setMesureType(String type) {
        mesureType = type;
    }



    /**
     * Computes the min, max and average of Y over [minIndex, maxIndex) and writes them to the
     * labels. maxIndex is clamped to the series size, and nothing happens unless minIndex is below
     * the size. Callers pass maxIndex above minIndex because the average divides by their
     * difference. Min and max are printed raw with the unit; only the average is reformatted per
     * measure type. An unknown type leaves the average label untouched and prints min and max with
     * no unit.
     */
    public void refreshMinMaxAvgValueWithRange(int minIndex, int maxIndex) {
        // Parcours de série à partir de l'indice minIndex (et non sur toute la série): on calcul le min, le max et la moyenne
        if(seriesXY.size() != 0 && seriesXY.size()>minIndex) {
            if(maxIndex>seriesXY.size()) maxIndex=seriesXY.size();
            // Seeding min and max with the first point of the range keeps the result independent
            // of any starting constant.
            float min = seriesXY.getY(minIndex).floatValue();
            float max = seriesXY.getY(minIndex).floatValue();
            float avg = 0;
            for(int i=minIndex;i<maxIndex;i++) {
                float y = seriesXY.getY(i).floatValue();
                if (y < min) min = y;
                if (y > max) max = y;
                avg += y;
            }
            avg /= (maxIndex - minIndex);
            String unite = "";

            // Current: the average is divided by 1000, formatted, and parsed back. When the chosen
            // unit is Amp it is scaled by 1000 and rounded to three decimals, so "1.234" becomes
            // 1234.0, and it is shown with the mAmp suffix. Text that does not parse is logged,
            // and the method returns before min and max are written.
            if(mesureType.equalsIgnoreCase(GraphLayout.MESURE_I)) { // Mode current
                unite = DataFormatting.mAmp;
                // Conversion de l'unité pour l'affichage
                String avg_str = new DataFormatting().currentFormat(avg/1000, false, false);
                String testunit = DataFormatting.getAUnit();
                try{
                    avg = Float.parseFloat(avg_str);
                    if(testunit.equalsIgnoreCase(DataFormatting.Amp)) {
                        avg = Math.round(avg * 1000 * 1000) / 1000f;
                    }
                }catch (Exception e){
                    Log.i(TAG,"Problem when calculating Avg value");
                    e.printStackTrace();
                    return;
                }


                fieldAvg.setText(avg+DataFormatting.mAmp);

            } else if(mesureType.equalsIgnoreCase(GraphLayout.MESURE_Z)){ // Mode impédance

                // Impedance and resistance both use impedanceFormat and the current Z unit;
                // voltage uses voltageFormat and the V unit in the same way.
                String avg_str = new DataFormatting().impedanceFormat(avg, false, false,false);
                unite = DataFormatting.getZUnit();
                fieldAvg.setText(avg_str+unite);

            } else if(mesureType.equalsIgnoreCase(GraphLayout.MESURE_U)) { // Mode voltage

                String avg_str = new DataFormatting().voltageFormat(avg, false, false,false);
                unite = DataFormatting.getVUnit();
                fieldAvg.setText(avg_str+unite);

            } else if(mesureType.equalsIgnoreCase(GraphLayout.MESURE_R)) { // Mode résistance

                String avg_str = new DataFormatting().impedanceFormat(avg, false, false,false);
                // Falls back to the raw average when the formatter returns null, so the label
                // shows a number rather than the text null.
                if (avg_str== null){
                    avg_str = String.valueOf(avg);
                }
                unite = DataFormatting.getZUnit();
                fieldAvg.setText(avg_str+unite);

            } else if(mesureType.equalsIgnoreCase(GraphLayout.MESURE_L)) { // Mode inductance
                unite = DataFormatting.Ind;
                // Conversion de l'unité pour l'affichage
                String avg_str = new DataFormatting().inductanceFormat(avg / 1000000, false, false, false);
                String testunit = DataFormatting.getLUnit();
                try {
                    avg = Float.parseFloat(avg_str);
                    if(testunit.equalsIgnoreCase(DataFormatting.mInd)) {
                        avg = Math.round(avg * 1000 * 1000) / 1000f;
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Problem when calculating Avg value");
                    e.printStackTrace();
                    return;
                }


                fieldAvg.setText(avg + DataFormatting.Ind);

            }

            // unite is mAmp for current, the current Z or V unit for the Z, R and U types, Ind for
            // inductance, and empty otherwise.
            fieldMin.setText(min+unite);
            fieldMax.setText(max+unite);

        }
    }

    private void initTouchHandling() {
        setOnTouchListener(this);
    }

    /**
     * Any int is accepted: refresh takes the fifo path for every value other than MODE_TREND,
     * while showStoredMarkerInNewRange draws the fifo marker only for MODE_FIFO.
     */
    public void setModeGraph(int mode) {
        MODE_G = mode;
    }

    public int getModeGraph() { return MODE_G; }

    public int getSampleSize() {
        return SAMPLE_SIZE;
    }

    public void setSampleSize(int size) {
        SAMPLE_SIZE = size;
    }

    /**
     * X tick step applied by drawNewPoint and refresh; a gesture replaces it with a tenth of the
     * visible span until the next refresh.
     */
    public void setXAxediv(double xadiv) {
        xAxediv = xadiv;
    }

    public double getBorne_inf() { return borne_inf;}

    public double getBorne_sup() { return borne_sup;}


    /**
     * If the index is already a stored marker, the first equal entry is removed and the stored
     * markers are redrawn from the domain origin to the series size, so the fifo marker takes its
     * place instead of a red copy. Number.equals also compares the type, so an Integer does not
     * match a stored Float of the same value. The single fifo marker is then moved to the index
     * and added.
     */
    public void SetPositionFifoMarker(Number indexMarker) {
        // Remove marker from stored marker if exist inside
        for(int i=0;i<storePositionMarker.size();i++){
            if(storePositionMarker.get(i).equals(indexMarker)) {
                storePositionMarker.remove(i);
                // redraw
                Number position_d = getDomainOrigin();
                if(position_d!=null) {
                    showStoredMarkerInNewRange(position_d, seriesXY.size());
                }
                break;
            }
        }

        indexFifoMarker = indexMarker;
        posFifoMarker.setValue(indexMarker);

        addMarker(posFifoMarker);

    }

    /**
     * Appends without checking for duplicates; showStoredMarkerInNewRange draws stored markers in
     * red when they fall in the visible range.
     */
    public void storeMarker(Number marker) {
        storePositionMarker.add(marker);
    }

    public void clearStoredMarker() {
        storePositionMarker.clear();
    }

    /**
     * Also clears the fifo index and the stored list, so a later range change does not bring back
     * the markers removed here.
     */
    @Override
    public int removeMarkers() {
        indexFifoMarker = -1;
        clearStoredMarker();
        return super.removeMarkers();
    }

    /**
     * Both bounds are inclusive: with stored markers 5, 40 and 120 and a range of 0 to 100, only 5
     * and 40 are drawn. removeXMarkers also drops the fifo marker, which is added again afterwards
     * only in fifo mode, when it is set and in range.
     */
    public void showStoredMarkerInNewRange(Number min, Number max) {
        removeXMarkers();
        for(Number x : storePositionMarker) {
            if(x.floatValue()>=min.floatValue() && x.floatValue()<=max.floatValue()) {
                addMarker(new XValueMarker(x, "", markerYPosition, Color.RED, Color.RED));
            }
        }
        // refresh fifo marker if current
        if(MODE_G==MODE_FIFO && indexFifoMarker.intValue() != -1 && indexFifoMarker.floatValue()>=min.floatValue() && indexFifoMarker.floatValue()<=max.floatValue()) addMarker(posFifoMarker);
    }

    /**
     * Keeps only the newest series for all later work and widens the stored X and Y extremes with
     * its points. The extremes are not reset, so they also cover earlier series. offset goes back
     * to 0 so the next calculateNewMaxMin rescans from the first point.
     */
    @Override
    public boolean addSeries(XYSeries series, XYSeriesFormatter formatter) {
        seriesXY = series;

        for(int i=0;i<series.size();i++) {
            if (minXSeriesValue == null || minXSeriesValue.doubleValue() > series.getX(i).doubleValue())
                minXSeriesValue = series.getX(i);
            if (maxXSeriesValue == null || maxXSeriesValue.doubleValue() < series.getX(i).doubleValue())
                maxXSeriesValue = series.getX(i);
            if (minYSeriesValue == null || minYSeriesValue.doubleValue() > series.getY(i).doubleValue())
                minYSeriesValue = series.getY(i);
            if (maxYSeriesValue == null || maxYSeriesValue.doubleValue() < series.getY(i).doubleValue())
                maxYSeriesValue = series.getY(i);
        }
        offset=0;
        return super.addSeries(series, formatter);
    }

    //Getters
    public Number getMaxXSeriesValue() {
        return maxXSeriesValue;
    }

    /**
     * Examines only the points from offset up to the current size, then moves offset to the size:
     * with offset 100 and 120 points it scans indexes 100 to 119 and leaves offset at 120. This
     * depends on points only being appended, because a point changed below offset is not scanned
     * again.
     */
    public void calculateNewMaxMin(){
        for (int i = offset; i < seriesXY.size(); i++) {
            if (minXSeriesValue == null || minXSeriesValue.doubleValue() > seriesXY.getX(i).doubleValue())
                minXSeriesValue = seriesXY.getX(i);
            if (maxXSeriesValue == null || maxXSeriesValue.doubleValue() < seriesXY.getX(i).doubleValue())
                maxXSeriesValue = seriesXY.getX(i);
            if (minYSeriesValue == null || minYSeriesValue.doubleValue() > seriesXY.getY(i).doubleValue())
                minYSeriesValue = seriesXY.getY(i);
            if (maxYSeriesValue == null || maxYSeriesValue.doubleValue() < seriesXY.getY(i).doubleValue())
                maxYSeriesValue = seriesXY.getY(i);
        }
        offset = seriesXY.size();
    }

    //calcul les nouvelles bornes infeireuree et superieurs à partir des valeurs minimales et maximales puis
    //modifie les intervalles au niveau du graphe
    public void setBornInfSupValue(int indexMin, int indexMax) {

        // Computes Y-axis bounds for the points in [indexMin, indexMax) and applies them. It
        // returns at once when indexMin is past the last point. The scan runs only when indexMax
        // is no larger than the size, and min and max start from the point at indexMin. The range
        // is applied as FIXED, with step division, only when calculBornes gives borne_sup above
        // borne_inf.
        if (seriesXY.size()<=indexMin) return;
        if(seriesXY.size()==0) {
            // valeurs des bornes à 0
            calculBornes(0,0);
            //Y
            if(borne_sup > borne_inf) {
                setRangeBoundaries(borne_inf, borne_sup, BoundaryMode.FIXED);
                setRangeStep(XYStepMode.INCREMENT_BY_VAL, division);

            }
            return;
        }
        if ( (seriesXY.size()>=indexMin) && (seriesXY.size() >= indexMax)) {
            // Parcours de série à partir de l'indice minIndex (et non sur toute la série)
            double min = seriesXY.getY(indexMin).floatValue();
            double max = seriesXY.getY(indexMin).floatValue();
            for (int i = indexMin; i < indexMax; i++) {
                if (seriesXY.getY(i).doubleValue() < min) min = seriesXY.getY(i).doubleValue();
                if (seriesXY.getY(i).doubleValue() > max) max = seriesXY.getY(i).doubleValue();
            }
            calculBornes(min, max);
            //Y
            if(borne_sup > borne_inf) {
                setRangeBoundaries(borne_inf, borne_sup, BoundaryMode.FIXED);
                setRangeStep(XYStepMode.INCREMENT_BY_VAL, division);
            }
        }
    }

    /**
     * Called for each new point. Unless a gesture has locked the view or the origin is null, the
     * window slides to the last SAMPLE_SIZE points once more than SAMPLE_SIZE points lie past the
     * origin. With SAMPLE_SIZE 200, origin 0 and 201 points, the domain becomes 1 to 201. The Y
     * bounds and labels are then recomputed from the origin to the end, and redraw runs in every
     * case.
     */
    public void drawNewPoint() {
        Number position_d = getDomainOrigin();
        if(position_d!=null && isInScrollZoomLock==false) {
            // on suit le défilement du graph (# une zone fixe et graduation fixe)
            if(seriesXY.size()-position_d.intValue()>SAMPLE_SIZE) {
                position_d = seriesXY.size()-SAMPLE_SIZE;
                // Redraw marker in new range
                showStoredMarkerInNewRange(position_d, seriesXY.size());
                setDomainBoundaries(position_d, seriesXY.size(), BoundaryMode.FIXED);
                setDomainStep(XYStepMode.INCREMENT_BY_VAL, xAxediv);
            }
            setBornInfSupValue(position_d.intValue(), seriesXY.size());
            refreshMinMaxAvgValueWithRange(position_d.intValue(), seriesXY.size());
        }
        redraw();
    }

    /**
     * Resets the view and clears the gesture lock. In trend mode with at least half a window of
     * points, the domain is centred on the newest point: SAMPLE_SIZE 200 with 150 points gives 50
     * to 250, and the bounds and labels cover 50 to 150. With fewer points the domain is
     * 0..SAMPLE_SIZE. Fifo mode shows 0..SAMPLE_SIZE over all points, and the normal format and
     * the xAxediv step are restored last.
     */
    public void refresh() {
        Number position_d = getDomainOrigin();
        if(MODE_G==MODE_TREND) {
            if(seriesXY.size()>=(SAMPLE_SIZE/2)) { // Si pourra faire une plage de SAMPLE_SIZE/2 alors on scroll jusuqu'au dernier point
                int minDomain = seriesXY.size() - (SAMPLE_SIZE / 2);
                int maxDomain = seriesXY.size() + (SAMPLE_SIZE / 2);
                setBornInfSupValue(minDomain, seriesXY.size());
                // Redraw marker in new range
                showStoredMarkerInNewRange(minDomain, maxDomain);
                setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);
                refreshMinMaxAvgValueWithRange(minDomain, seriesXY.size());
            }else{ // Si on ne se déplace pas en bout de l'axe donc on reste fixe et zoom si on donnée en entrée de séries est moins grande qu'on l'attendait
                // When the origin is null this branch changes nothing; only the lock, step and
                // format below are reset.
                if(position_d!=null) {
                    setBornInfSupValue(position_d.intValue(), seriesXY.size());
                    // Redraw marker in new range
                    showStoredMarkerInNewRange(position_d, SAMPLE_SIZE);
                    setDomainBoundaries(0, SAMPLE_SIZE, BoundaryMode.FIXED);
                    refreshMinMaxAvgValueWithRange(position_d.intValue(), seriesXY.size());
                }
            }

        } else {
            // Fifo mode
            // Redraw marker in new range
            showStoredMarkerInNewRange(0, SAMPLE_SIZE);
            setDomainBoundaries(0, SAMPLE_SIZE, BoundaryMode.FIXED);
            setBornInfSupValue(0, seriesXY.size());
            refreshMinMaxAvgValueWithRange(0, seriesXY.size());
        }
        isInScrollZoomLock = false;
        setDomainStep(XYStepMode.INCREMENT_BY_VAL, xAxediv);
        setDomainValueFormat(normalFormat);
        redraw();
    }

    /**
     * Every event is consumed by returning true. The series extremes are brought up to date first,
     * so the scroll and zoom clamps include any points added since the last event.
     */
    public boolean onTouch(View view, MotionEvent event){
        // Don't allow touch events if graph is not defined yet
        if (seriesXY.size() == 0)
            return true;
        calculateNewMaxMin();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Start gesture
            case MotionEvent.ACTION_DOWN:
                firstFinger = new PointF(event.getX(), event.getY());
                mode = ONE_FINGER_DRAG;
                break;
            // Second finger
            case MotionEvent.ACTION_POINTER_DOWN:
                distBetweenFingers = distance(event);
                // un deuxième doigt à moins de 5 px du premier n'est pas pris en compte
                if (distBetweenFingers > 5f || distBetweenFingers < -5f) {
                    mode = TWO_FINGERS_DRAG;
                    // The zoom format applies only while two fingers are down. The label format is
                    // restored by refresh or setDomainFormat.
                    setDomainValueFormat(zoomFormat);
                }
                break;
            // The index choice keeps pointer 1 when pointer 0 lifts and keeps pointer 0 when any
            // other pointer lifts.
            case MotionEvent.ACTION_POINTER_UP:
                mode = ONE_FINGER_DRAG;
                // the finger that stays down goes on scrolling from where it is now
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                firstFinger = new PointF(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // The pan in pixels is the old X minus the new X, so dragging left gives a
                // positive pan and moves the window toward later X values.
                if (mode == ONE_FINGER_DRAG) {
                    // Called before scroll and zoom, which read getCalculatedMinX and
                    // getCalculatedMaxX.
                    calculateMinMaxVals();
                    PointF oldFirstFinger = firstFinger;
                    firstFinger = new PointF(event.getX(), event.getY());
                    lastScrolling = oldFirstFinger.x - firstFinger.x;
                    scroll(lastScrolling);
                    // Fix si on scroll trop à gauche et à droite
                    fixBoundariesForScroll();
                    // Applied only to a non-empty window that starts at 0 or more; otherwise the
                    // event changes nothing visible. The X step becomes a tenth of the span, so 25
                    // to 75 gives 5.0.
                    if (newMinX.intValue() >=0 && newMinX.intValue() < newMaxX.intValue()) {
                        // Redraw marker in new range
                        showStoredMarkerInNewRange(newMinX, newMaxX);
                        setDomainBoundaries(newMinX, newMaxX, BoundaryMode.FIXED);
                        // Set so that drawNewPoint stops following new data while the user is
                        // looking at a scrolled or zoomed range. refresh clears it.
                        isInScrollZoomLock = true;
                        // calcul min max avf in current range
                        refreshMinMaxAvgValueWithRange(newMinX.intValue(), newMaxX.intValue());
                        setBornInfSupValue(newMinX.intValue(), newMaxX.intValue());
                        setDomainStep(XYStepMode.INCREMENT_BY_VAL, (newMaxX.intValue() - newMinX.intValue()) * 0.1);
                        redraw();
                    }
                } else if (mode == TWO_FINGERS_DRAG) {
                    calculateMinMaxVals();
                    float oldDistance = distBetweenFingers;
                    float newDistance = distance(event);
                    // On ignore le mouvement si les doigts se sont croisés (changement de signe de la distance)
                    if((oldDistance > 0 && newDistance < 0) || (oldDistance < 0 && newDistance > 0)) {
                        break;
                    }
                    // Storing the new distance before zooming makes each move scale relative to
                    // the previous move rather than to the start of the gesture.
                    distBetweenFingers = newDistance;
                    // The ratio is old over new: spreading the fingers from 100 to 200 px gives
                    // 0.5 and halves the span, while pinching gives a ratio above 1 and widens it.
                    zoom(oldDistance / distBetweenFingers);
                    // Fix si on zoom au-delà des limites de la série
                    fixBoundariesForZoom();
                    if (newMinX.intValue() >=0 && newMinX.intValue() < newMaxX.intValue()) {
                        // Redraw marker in new range
                        showStoredMarkerInNewRange(newMinX, newMaxX);
                        setDomainBoundaries(newMinX, newMaxX, BoundaryMode.FIXED);
                        isInScrollZoomLock = true;
                        // calcul min max avf in current range
                        refreshMinMaxAvgValueWithRange(newMinX.intValue(), newMaxX.intValue());
                        setBornInfSupValue(newMinX.intValue(), newMaxX.intValue());
                        setDomainStep(XYStepMode.INCREMENT_BY_VAL, (newMaxX.intValue() - newMinX.intValue()) * 0.1);
                        redraw();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Base-10 logarithm computed as a ratio of natural logarithms; calculBornes floors it to get
     * an order of magnitude.
     */
    public double Log(double x) {
        return log(x) / log(10.0);
    }

    /**
     * Converts a pixel pan into X units using the current span per view width: a span of 0 to 100
     * over 500 px with a 50 px pan shifts both ends by 10, giving 10 to 110. Only newMinX and
     * newMaxX change, and onTouch applies them. The local offset is not the scan offset field.
     */
    private void scroll(float pan) {
        float currentMin = getCalculatedMinX().floatValue();
        float currentMax = getCalculatedMaxX().floatValue();
        float currentRange = currentMax - currentMin;

        float pixelRange = getWidth();
        float scalar = currentRange / pixelRange;
        float offset = pan * scalar;

        newMinX = currentMin + offset;
        newMaxX = currentMax + offset;
    }

    /**
     * Slides the window back inside the series X extent and keeps its width, so -10 to 90 over
     * data starting at 0 becomes 0 to 100. The left check runs first, so a window wider than the
     * data ends aligned to the right edge and may start below the minimum.
     */
    private void fixBoundariesForScroll(){

        float domainSpan = newMaxX.floatValue() - newMinX.floatValue();

        if(newMinX.floatValue() < minXSeriesValue.floatValue()){
            newMinX = minXSeriesValue;
            newMaxX = newMinX.floatValue() + domainSpan;
        }
        if(newMaxX.floatValue() > maxXSeriesValue.floatValue()){
            newMaxX = maxXSeriesValue;
            newMinX = newMaxX.floatValue() - domainSpan;
        }

    }

    /**
     * Uses only the X coordinates of pointers 0 and 1, so only horizontal spread drives the zoom.
     */
    private float distance(MotionEvent event) {
        return event.getX(0) - event.getX(1);
    }

    /**
     * Scales the span around its centre: 0 to 100 with scale 0.5 gives centre 50 and span 50, so
     * 25 to 75. An infinite scale, which comes from a new distance of 0, is ignored, as are NaN
     * and scales within ±0.001, which leave the previous candidate in place.
     */
    private void zoom(float scale){

        if(Float.isInfinite(scale)){
            return;
        }
        if(Float.isNaN(scale)){
            return;
        }
        if(scale>(-0.001) && scale < 0.001){
            return;
        }

        float minX = getCalculatedMinX().floatValue();
        float maxX = getCalculatedMaxX().floatValue();
        float target =  maxX - ((maxX - minX) / 2);
        float domainSpan = maxX - minX;
        float newSpan = (domainSpan * scale);

        newMinX = target - (newSpan / 2);
        newMaxX = target + (newSpan / 2);
    }

    /**
     * Clamps each end on its own, unlike the scroll fix, so zooming out past the data trims the
     * span instead of shifting it: -20 to 120 over data from 0 to 100 becomes 0 to 100.
     */
    private void fixBoundariesForZoom(){
        if(newMinX.floatValue() < minXSeriesValue.floatValue()){
            newMinX = minXSeriesValue;
        }
        if(newMaxX.floatValue() > maxXSeriesValue.floatValue()){
            newMaxX = maxXSeriesValue;
        }

    }

    /**
     * Chooses readable Y limits and a tick step, ten steps in all, and stores them in borne_inf,
     * borne_sup and division.
     */
    public void calculBornes(double min, double max) {
        double etendue, or, rapport, ddlotmin, divisions, roffset, rnbsub, minReduit, maxVise;
        roffset = 0.1;
        rnbsub = 10;
        // The standard branch is taken when the spread exceeds a tenth of the larger magnitude;
        // flatter data uses the fixed-width branch below.
        if (abs(max - min) > 0.1 * (abs(max) > abs(min) ? abs(max) : abs(min))) {
            // Cas standard, normal
            etendue = abs(max - min);
            // calcul de l'ordre de grandeur de l'étendue
            or = floor(Log(etendue));
            // Clamping the order at 1 means a spread below 1 is measured in units, with a step of
            // at least 0.2.
            if (or < 0) or = 0;
            or = pow(10, or);
            // calcul du rapport de l'étendue par rapport à son ordre de grandeur
            rapport = (etendue) / or;
            if (rapport >= 0 && rapport < 2) {
                // rapport entre 0 et 2 => ddlotmin = 0.2
                ddlotmin = 0.2;
            } else if (rapport >= 2 && rapport < 5) {
                // rapport entre 2 et 5 => ddlotmin = 0.5
                ddlotmin = 0.5;
            } else if (rapport >= 5 && rapport < 10) {
                // rapport entre 5 et 10 => ddlotmin = 1
                ddlotmin = 1;
            } else
                ddlotmin = 0;
            // calcul des nouvelles bornes du graphique min, max
            minReduit = (min - roffset * etendue) / or;
            // Both ends get a margin of roffset times the spread. For min 3 and max 47, the spread
            // is 44, the order is 10 and the ratio 4.4 picks 0.5; minReduit is -0.14 and maxVise
            // is 51.4, so min becomes -5 and max becomes 45.
            maxVise = max + roffset * etendue;
            min = floor(minReduit / ddlotmin) * ddlotmin * or;
            max = ddlotmin * rnbsub * or + min;
            // Ten steps from min must reach maxVise, and if they don't, the step grows one notch
            // once. In the example, 45 is below 51.4, so the step becomes 1, min -10, max 90, and
            // division 10.
            if (max < maxVise) {
                if (ddlotmin == 0.2)
                    ddlotmin = 0.5;
                else if (ddlotmin == 0.5)
                    ddlotmin = 1;
                else if (ddlotmin == 1)
                    ddlotmin = 2;
                min = floor(minReduit / ddlotmin) * ddlotmin * or;
                max = rnbsub * ddlotmin * or + min;
            }

            // Calcul du pas des divisions en y
            division = or * ddlotmin;
        }else {
            // cas des séries fixes avec une grande précisions (l'étendu des valeurs est faible par rapport aux valeurs)
            double val = abs(max) > abs(min) ? abs(max) : abs(min);
            // Fixed-width branch: the step is a tenth of the larger magnitude's power of ten,
            // clamped to 0.1 for magnitudes below 1, and the ten-step window is centred on the
            // midpoint snapped down to a step. For 100 and 102 the step is 10 and the window 50 to
            // 150; two zeros give a step of 0.1 and a window of -0.5 to 0.5.
            if (val <= 0) {
                divisions = 0;
            }else {
                divisions = floor(Log(val));
            }
            if(divisions < 0) {
                divisions = 0;
            }
            divisions = pow(10, divisions);
            double smallDiv = 0.1;
            divisions *= smallDiv;
            min = (floor(((min + max) / 2 / divisions)))*divisions - 5*divisions;
            max = min + 10 * divisions;
            division = divisions;
        }

        borne_inf = min;
        borne_sup = max;
    }

    //normal format and zoom format
    Format normalFormat;
    /**
     * setDomainFormat sets both of these together; they stay null until it is called, and refresh
     * passes normalFormat to setDomainValueFormat.
     */
    Format zoomFormat;
    /**
     * Zoom formats print whole values as integers and other values with two decimals in the
     * default locale, after applying the same scaling as the matching normal format. This one
     * halves, so 7 prints as 3.50 or 3,50 and 8 as 4.
     */
    Format domainZoomFormatForFirstRange = new Format() {
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            Double doubleZoomValue = ((Number)object).doubleValue();
            doubleZoomValue /= 2f;
            String formattedValueZoom = doubleZoomValue.equals((double) doubleZoomValue.intValue()) ?
                    String.valueOf(doubleZoomValue.intValue()) : String.format("%.02f",doubleZoomValue);
            return new StringBuffer(formattedValueZoom);
        }

        // Parsing is not supported: these formats only turn axis values into labels.
        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };

    /**
     * Keeps the value unchanged, so 12 prints as 12 and 12.5 prints with two decimals.
     */
    Format domainZoomFormatForSecondRange = new Format() {
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            Double doubleZoomValue = ((Number)object).doubleValue();
            String formattedValueZoom = doubleZoomValue.equals((double) doubleZoomValue.intValue()) ?
                    String.valueOf(doubleZoomValue.intValue()) : String.format("%.02f",doubleZoomValue);
            return new StringBuffer(formattedValueZoom);
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };

    /**
     * Doubles the value, so 1.25 prints with two decimals as 2.50 and 3 prints as 6.
     */
    Format domainZoomFormatForThirdRange = new Format() {
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            Double doubleZoomValue = ((Number)object).doubleValue();
            doubleZoomValue *= 2f;
            String formattedValueZoom = doubleZoomValue.equals((double) doubleZoomValue.intValue()) ?
                    String.valueOf(doubleZoomValue.intValue()) : String.format("%.02f",doubleZoomValue);
            return new StringBuffer(formattedValueZoom);
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };

    //Value normal divider Format for firsteme scale
    Format domainFormatForFirstRange = new Format() {
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            int i = ((Number)object).intValue();
            int index = i/2;
            return new StringBuffer(String.valueOf(index));
        }
        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };

    /**
     * Prints the integer part only, so 12.9 prints as 12.
     */
    Format domainFormatForSecondRange = new Format() {
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            int i = ((Number)object).intValue();
            return new StringBuffer(String.valueOf(i));
        }
        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };

    /**
     * Truncation happens before doubling, so both 3 and 3.7 print as 6.
     */
    Format domainFormatForThirdRange = new Format() {
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            int i = ((Number)object).intValue();
            int index = i*2;
            return new StringBuffer(String.valueOf(index));
        }
        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };

    //modify the domain index
    public void setDomainFormat(int rangeDomain) {
        // Picks the label scaling from rangeDomain: up to 10 halves the labels, 11 to 30 keeps
        // them, and 31 to 60 doubles them; above 60 the previous pair is kept and reapplied. The
        // normal format applies at once, and the zoom format waits for a two-finger gesture.
        if(rangeDomain <= 10){
            //set the variable zoomformat and simpleformat
            normalFormat = domainFormatForFirstRange;
            zoomFormat = domainZoomFormatForFirstRange;
        }else if(rangeDomain > 10 && rangeDomain <= 30){
            normalFormat = domainFormatForSecondRange;
            zoomFormat = domainZoomFormatForSecondRange;
        }else if(rangeDomain > 30 && rangeDomain <= 60){
            normalFormat = domainFormatForThirdRange;
            zoomFormat = domainZoomFormatForThirdRange;
        }
        //set the normal domain format
        setDomainValueFormat(normalFormat);
    }
}
