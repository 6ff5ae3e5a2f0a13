/*
 * Support-library Fragment base that the app's screen fragments extend; it adds no behavior.
 */
package com.torvovex.helper.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
}
