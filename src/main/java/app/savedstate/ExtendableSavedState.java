/*
 * Carries a view's parent saved state plus named Bundles through a Parcel. writeToParcel writes
 * the super state, then the entry count, then the keys as a string array, then the bundles as a
 * typed array, all in the map's index order. The Parcel constructor reads them back in the same
 * order and pairs keys[i] with bundles[i]. CREATOR builds instances on restore and passes on a
 * class loader when one is given.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * An {@link AbsSavedState} that also keeps a map of named {@link Bundle} states in {@link #states}.
 */
public class ExtendableSavedState extends AbsSavedState {

  public final SimpleArrayMap<String, Bundle> states;

  /**
   * Creates an instance with an empty {@link #states} map.
   *
   * @param superState The super state.
   */
  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  public ExtendableSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);

    // Reads must follow exactly the order written by writeToParcel. Changing one side without the
    // other misaligns every later read.
    int n = source.readInt();
    String[] keys = new String[n];
    source.readStringArray(keys);
    Bundle[] bundles = new Bundle[n];
    source.readTypedArray(bundles, Bundle.CREATOR);

    states = new SimpleArrayMap<>(n);
    for (int i = 0; i < n; i++) {
      states.put(keys[i], bundles[i]);
    }
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);

    int n = states.size();
    String[] keys = new String[n];
    Bundle[] bundles = new Bundle[n];
    for (int i = 0; i < n; i++) {
      keys[i] = states.keyAt(i);
      bundles[i] = states.valueAt(i);
    }

    out.writeInt(n);
    out.writeStringArray(keys);
    out.writeTypedArray(bundles, 0);
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(
            Parcel source, ClassLoader loader) {
          return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          // With no loader available, null is passed through to the super constructor.
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };
}
