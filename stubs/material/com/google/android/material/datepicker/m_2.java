/* Stand-in for a part of Material's date picker that this code knows only by a shrunk name (m_2); Material serves no such public class. */
package com.google.android.material.datepicker;

public class m_2 {
    /** Takes a click handed over by the app; the stand-in has no picker to act on. */
    public void L() {
    }
}
