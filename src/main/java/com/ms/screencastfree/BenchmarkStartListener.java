package com.ms.screencastfree;

import android.view.View;

final class BenchmarkStartListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    BenchmarkStartListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to startBenchmark and ignores which view was clicked.
        screencast.startBenchmark();
    }
}
