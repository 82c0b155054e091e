package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

/**
 * Stand-in for StickyHeaders' StickyHeaderHandler (the library is not served here): what a list
 * with sticky headers hands its layout manager, the items the adapter shows.
 */
public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
