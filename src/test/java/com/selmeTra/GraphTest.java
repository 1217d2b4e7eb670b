/*
 * Checks GraphActivity against the simulated clamp. Live points reach the statistics once the
 * screen has been drawn. New plot settings come back from PlotSettings as an activity result. The
 * graph can open while another client is in the middle of a live delivery without the stream
 * stopping. The plot keeps negative bounds, and a pause marker at the FIFO marker's position is
 * dropped. dialogList lays out the latest dialog's list so that its rows exist to be clicked.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeTra.host.ClampHost;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import communication.InstanceCommunicationCallBack;
import communication.Record;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GraphTest extends HostTest {

    @Test
    public void plotsTheLiveCurrentAndTakesNewPlotSettings() throws Exception {
        connectClamp();
        // Mode 1 is the same mode that the later assertions expect in mode_graph.
        GraphActivity graph = start(GraphActivity.class, new Intent().putExtra("Mode", 1));
        TextView max = graph.graphZ.findViewById(R.id.txtMax);
        // the screen is drawn once, as a phone does, then each new point updates the statistics
        ClampHost.idleUntil(() -> false, 1000);
        View screen = graph.getWindow().getDecorView();
        // Draws the whole window once into an offscreen bitmap, the first drawing that the comment
        // above requires.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The statistics update only with new points, so the test waits up to five seconds for the
        // maximum to begin with 1.5.
        assertTrue("no point plotted", ClampHost.idleUntil(() -> max.getText().toString().startsWith("1.5"), 5000));

        graph.findViewById(R.id.btn_Bfourth).performClick();
        ShadowActivity.IntentForResult request = shadowOf(graph).getNextStartedActivityForResult();
        // The plot settings screen is started with request code 80.
        assertEquals(80, request.requestCode);
        PlotSettings settings = start(PlotSettings.class, request.intent);
        settings.findViewById(R.id.plotMode).performClick();
        ListView modes = dialogList();
        // getChildAt returns a row only because dialogList has laid the list out.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        settings.findViewById(R.id.plotTime).performClick();
        ListView times = dialogList();
        times.performItemClick(times.getChildAt(3), 3, 3);
        settings.findViewById(R.id.btn_BFifth).performClick();
        // The fourth time entry is stored as "30 min" as soon as the bottom bar button is pressed.
        assertEquals("30 min", GeneralActivity.mPrefs_ca6417.getString("time", null));

        // The result is handed back by hand, because the two activities were started separately.
        shadowOf(graph).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        idle();
        // The result changes the graph's mode to 1, its time window to 30 and its sampling period
        // to 1000.
        assertEquals(1, graph.mode_graph);
        assertEquals(30, graph.time_Window);
        assertEquals(1000, graph.samplingPeriod);
    }

    @Test
    public void opensWhileTheLiveStreamIsBroadcasting() throws Exception {
        ValueActivity values = liveValues();
        // inBroadcast tells the test that the second client is inside a delivery, and graphOpen
        // releases it. The one-second await limits how long that delivery is held if the graph
        // never opens.
        CountDownLatch inBroadcast = new CountDownLatch(1);
        CountDownLatch graphOpen = new CountDownLatch(1);
        AtomicInteger received = new AtomicInteger();
        // a second client that keeps the stream's broadcast open while the graph opens
        service.registerCallBack(new InstanceCommunicationCallBack() {
            @Override
            public void realTimeMeasurementReceived(Record record) {
                received.incrementAndGet();
                inBroadcast.countDown();
                try {
                    graphOpen.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        assertTrue(inBroadcast.await(3, TimeUnit.SECONDS));
        values.findViewById(R.id.btn_second).performClick();
        GraphActivity graph = next(values, GraphActivity.class);
        // The latch is released only after GraphActivity exists, so the graph is set up while the
        // delivery is still blocked.
        graphOpen.countDown();
        int before = received.get();
        // The test needs at least two more deliveries after the release, which shows that the
        // stream kept going.
        assertTrue("the stream stopped", ClampHost.idleUntil(() -> received.get() > before + 1, 3000));
        assertEquals(1, graph.last_mode);
    }

    @Test
    public void keepsNegativeValuesAndStoredMarkersOnTheChart() throws Exception {
        connectClamp();
        GraphActivity graph = start(GraphActivity.class, new Intent().putExtra("Mode", 1));
        MultitouchPlot plot = graph.graphZ.findViewById(R.id.mySimpleXYPlot);
        // The data runs from -47 to -3. An upper bound below -3 would cut off the top points.
        plot.calculBornes(-47, -3);
        assertTrue("top points clipped at " + plot.getBorne_sup(), plot.getBorne_sup() >= -3);

        plot.storeMarker(200);
        // Moving the FIFO marker to the stored marker's position, 200, must remove the stored one.
        plot.SetPositionFifoMarker(200);
        assertTrue("the pause marker stays under the FIFO marker", plot.storePositionMarker.isEmpty());
    }

    private static ListView dialogList() {
        idle();
        ListView list = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        // Measuring with 0, which is UNSPECIFIED, and laying out at 1000 by 1000 creates the
        // list's rows, so getChildAt can return them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }
}
