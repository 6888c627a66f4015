/*
 * Declares no methods; TasksActivity implements it and passes itself to its presenter.
 */
package com.melvilor.reader.module.mine.view;

public interface TasksView {

}
