/*
 * Drives AndroidAgeSignals under Robolectric and checks each AgeSignalsResultData it hands back,
 * either from testAgeRange or from playAgeSignals with a fake or mock put in place of what the
 * manager factory creates. Every result is collected by the callback and read only after the main
 * looper idles, and each request must yield exactly one. The expected records show where the
 * access status, the signal fields and error codes land in the result's seven positions.
 */
package com.example.agesignals;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidAgeSignalsTest {

    private final List<AgeSignalsResultData> results = new ArrayList<AgeSignalsResultData>();
    /**
     * A method reference to add, so every delivered result is queued in order.
     */
    private final AgeSignalsCallback callback = results::add;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The one result that reached the callback once the main looper idled. */
    private AgeSignalsResultData result() {
        // Results are posted to the main looper, so idling it runs them before counting; removing
        // the result leaves the list empty for the next request in the same test.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private AgeSignalsResultData playWith(AgeSignalsManager manager) {
        // The static mock lives only inside this block, so playAgeSignals must be called here;
        // create(any()) matches whatever argument the plug-in passes.
        try (MockedStatic<AgeSignalsManagerFactory> factory = mockStatic(AgeSignalsManagerFactory.class)) {
            factory.when(() -> AgeSignalsManagerFactory.create(any())).thenReturn(manager);
            new AndroidAgeSignals().playAgeSignals(activity, callback);
        }
        return result();
    }

    /**
     * A null status is passed through to the builder unchanged, for the case where access reports
     * no status.
     */
    private static FakeAgeSignalsManager access(Integer status) {
        FakeAgeSignalsManager manager = new FakeAgeSignalsManager();
        manager.setNextAgeSignalsAccessResult(AgeSignalsAccessResult.builder().setAgeSignalsStatus(status).build());
        return manager;
    }

    @Test
    public void testAgeRangeRoundTripsEachUserStatus() {
        for (Integer status : new Integer[]{0, 1, 2, 3, 4, 5, null}) {
            new AndroidAgeSignals().testAgeRange(activity, 13, 15, status, callback);
            // A given status comes back as the second field, and a null status comes back as 4;
            // for example, 2 gives (true, 2, 13, 15, ...).
            assertEquals(new AgeSignalsResultData(true, status == null ? 4 : status, 13, 15, "fake_install_id", null, null),
                    result());
        }
    }

    @Test
    public void playAgeSignalsWithoutPlayStoreGivesItsErrorCode() {
        new AndroidAgeSignals().playAgeSignals(activity, callback);
        // With no Play Store under Robolectric the request fails with code -2, and the access
        // status stays null.
        assertEquals(new AgeSignalsResultData(false, null, null, null, null, -2, null), result());
    }

    @Test
    public void sharedAccessChecksTheSignals() {
        FakeAgeSignalsManager manager = access(1);
        manager.setNextAgeSignalsResult(AgeSignalsResult.builder().setAgeRangeSource(2).setSignificantChangeStatus(3)
                .setAgeLower(16).setAgeUpper(17).setInstallId("install").build());
        // Access status 1 lands last and the significant change status 3 lands second; the age
        // range source 2 appears nowhere in the result.
        assertEquals(new AgeSignalsResultData(true, 3, 16, 17, "install", null, 1), playWith(manager));
    }

    @Test
    public void accessNotSharedIsUnsuccessfulWithItsStatus() {
        assertEquals(new AgeSignalsResultData(false, null, null, null, null, null, 2), playWith(access(2)));
        // A null access status is reported as 0.
        assertEquals(new AgeSignalsResultData(false, null, null, null, null, null, 0), playWith(access(null)));
    }

    @Test
    public void failuresGiveTheirErrorCodes() {
        FakeAgeSignalsManager denied = new FakeAgeSignalsManager();
        denied.setNextRequestAgeSignalsAccessException(new AgeSignalsException(-3));
        // Failing at the access request leaves the last field null, since no access status was
        // obtained.
        assertEquals(new AgeSignalsResultData(false, null, null, null, null, -3, null), playWith(denied));

        FakeAgeSignalsManager failedCheck = access(1);
        failedCheck.setNextAgeSignalsException(new AgeSignalsException(-4));
        assertEquals(new AgeSignalsResultData(false, null, null, null, null, -4, 1), playWith(failedCheck));

        AgeSignalsManager broken = mock(AgeSignalsManager.class);
        when(broken.requestAgeSignalsAccess(any())).thenReturn(Tasks.forException(new IllegalStateException("broken")));
        // A failure that is not an AgeSignalsException gives -100.
        assertEquals(new AgeSignalsResultData(false, null, null, null, null, -100, null), playWith(broken));
    }
}
