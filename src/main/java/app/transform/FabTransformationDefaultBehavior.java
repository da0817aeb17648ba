package app.transform;

import common.google.android.material.circularreveal.widget.CircularRevealBase;

/**
 * Adds nothing of its own; all behaviour is inherited from CircularRevealBase.
 */
public class FabTransformationDefaultBehavior extends CircularRevealBase {}
