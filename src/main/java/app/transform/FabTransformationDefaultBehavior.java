package app.transform;

import com.google.android.material.transformation.FabTransformationSheetBehavior;

/**
 * Adds nothing of its own; all behaviour is inherited from FabTransformationSheetBehavior.
 */
public class FabTransformationDefaultBehavior extends FabTransformationSheetBehavior {}
