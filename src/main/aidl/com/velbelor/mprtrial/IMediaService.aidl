package com.velbelor.mprtrial;

// The playback service's interface, as the screens call it through IMediaService.Stub.asInterface(binder).
interface IMediaService
{
    void openFile(String path);
    void play();
    void pause();
    void stop();
    void next();
    void prev();
    boolean isPlaying();
    long duration();
    long position(boolean refresh);
    long seek(long pos);
    long getAudioId();
    long getAlbumId();
    long getArtistId();
    String getTrackName();
    String getAlbumName();
    String getArtistName();
    String getPath();
    long[] getQueue();
    int getQueuePosition();
    void setQueuePosition(int index);
    void moveQueueItem(int from, int to);
    int removeTrack(long id);
    void setShuffleMode(int shufflemode);
    int getShuffleMode();
    void setRepeatMode(int repeatmode);
    int getRepeatMode();
    int getVolume();
    void setVolume(int volume);
    int getStreamMaxVolume();
    int getAudioSessionId();
    long getBookmark();
    void refreshBookmarks();
    void updateCursor();
    void updateAlbumArt(boolean changed);
    void updateWidgets();
    void setNotificationHeight(int height);
    void miniplayerOnlyWhilePlayingToggle(boolean enable);
    void miniplayerLockScreenToggle(boolean enable);
    void mediaSessionToggle(boolean enable);
    boolean isComposerThreadAlive();
    String getFullPath();
    void castMusic(String path, boolean startPlaying, long position);
    void stopCastReceiverConnection();
    void notifyPlayStateChange();
    void trackEnded();
}
