package com.brandongogetap.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

/**
 * Stand-in for StickyHeaders' StickyLayoutManager (the library is not served here): a vertical
 * list laid out by LinearLayoutManager; headers scroll with the rows.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    /** The rows come from the RecyclerView's adapter, which is the handler here too. */
    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
    }
}
