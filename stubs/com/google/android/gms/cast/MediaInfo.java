/*
 * Stand-in for Google Play services' cast MediaInfo: the media a sender gives the receiver, its
 * content URL (content id), content type, stream type, metadata and, when known, duration.
 */
package com.google.android.gms.cast;

public final class MediaInfo {

	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String m_contentId;
	private String m_contentType = null;
	private int m_streamType = STREAM_TYPE_BUFFERED;
	private MediaMetadata m_metadata = null;
	private long m_streamDuration = 0;

	private MediaInfo(String contentId) {
		m_contentId = contentId;
	}

	public String getContentId() {
		return m_contentId;
	}

	public MediaMetadata getMetadata() {
		return m_metadata;
	}

	// In milliseconds; 0 when not known.
	public long getStreamDuration() {
		return m_streamDuration;
	}

	public static class Builder {
		private final MediaInfo m_mediaInfo;

		public Builder(String contentId) {
			m_mediaInfo = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			m_mediaInfo.m_contentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			m_mediaInfo.m_streamType = streamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			m_mediaInfo.m_metadata = metadata;
			return this;
		}

		public Builder setStreamDuration(long duration) {
			m_mediaInfo.m_streamDuration = duration;
			return this;
		}

		public MediaInfo build() {
			return m_mediaInfo;
		}
	}
}
