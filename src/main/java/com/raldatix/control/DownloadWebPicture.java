package com.raldatix.control;

/**
 * Downloads pictures from the web. Friend_search keeps a field of this type and calls none of its
 * members, so it has none.
 */
public class DownloadWebPicture {
}
