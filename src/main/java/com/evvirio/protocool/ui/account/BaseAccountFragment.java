/*
 * Empty common parent for the account screens, adding nothing to BaseFragment.
 */
package com.evvirio.protocool.ui.account;

import com.evvirio.protocool.util.ui.base.BaseFragment;

public class BaseAccountFragment extends BaseFragment {
}
