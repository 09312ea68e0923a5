package com.wa.sdk.wa;

/**
 * Base of the real-name pages (identity check and its error page): a BaseFragment.
 */
public class BaseUserFragment extends BaseFragment {
}
