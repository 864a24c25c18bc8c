/*
 * Empty marker interface at the root of the view hierarchy, extended by ProgressBaseView.
 */
package com.cysato.app.interfaces.view;

public interface BaseView {
}
