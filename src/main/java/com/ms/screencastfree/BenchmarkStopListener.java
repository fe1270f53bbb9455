package com.ms.screencastfree;

import android.view.View;

final class BenchmarkStopListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    BenchmarkStopListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to stopBenchmark and ignores which view was clicked.
        screencast.stopBenchmark();
    }
}
