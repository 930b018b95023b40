package com.elrivan.bcr.generalclasses;

import roboguice.fragment.RoboFragment;

/**
 * Base of every fragment: a support-library fragment with RoboGuice injection, members in onCreate
 * and views in onViewCreated.
 */
public abstract class RoboSherlockFragment extends RoboFragment {
}
