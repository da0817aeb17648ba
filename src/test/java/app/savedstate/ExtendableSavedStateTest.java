/*
 * Round-trips an ExtendableSavedState holding three named Bundles through a Parcel. It checks that
 * the keys, their order and each bundle's value come back, once through the plain CREATOR and once
 * through its class-loader form.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedStatesSurviveAParcelByBothCreatorForms() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        for (String key : new String[] {"sheet", "fab", "list"}) {
            Bundle bundle = new Bundle();
            bundle.putString("value", key + " state");
            state.states.put(key, bundle);
        }

        // Form 0 reads with createFromParcel(Parcel); form 1 casts CREATOR to ClassLoaderCreator
        // and passes the test's loader. Each pass obtains and writes a fresh parcel, so the two
        // reads never share one.
        for (int form = 0; form < 2; form++) {
            Parcel parcel = Parcel.obtain();
            state.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ExtendableSavedState copy = form == 0
                    ? ExtendableSavedState.CREATOR.createFromParcel(parcel)
                    : ((Parcelable.ClassLoaderCreator<ExtendableSavedState>) ExtendableSavedState.CREATOR)
                            .createFromParcel(parcel, getClass().getClassLoader());
            parcel.recycle();

            assertEquals(3, copy.states.size());
            // Comparing key by key at each index checks order as well as content.
            for (int i = 0; i < 3; i++) {
                assertEquals(state.states.keyAt(i), copy.states.keyAt(i));
                assertEquals(state.states.keyAt(i) + " state", copy.states.valueAt(i).getString("value"));
            }
        }
    }
}
