/*
 * Reads and writes song metadata, namely tag fields such as lyrics, title, album and artist plus
 * embedded cover art, through jaudiotagger. Each reader and writer first obtains an AudioFile,
 * either from a media id that MusicUtils turns into a path or from a path directly, and then works
 * on its Tag. The two writers follow one fallback pattern: use the file's tag or create a default
 * one, and if the change is refused, copy each readable field into a fresh default tag, attach it
 * and commit. Most failures are only logged, so callers see null, an empty string or false, and
 * setAlbumArt returns nothing.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

/**
 * SongTag - detailed info on song retrieved from file metadata
 *
 */

public class SongTag {

    /**
     * Looks up the file path for a media id and reads it with AudioFileIO. It returns null when
     * the lookup gives no path, the file does not exist, the read throws one of the caught
     * exceptions, or memory runs out. Read errors go to standard error, and anything else, such as
     * a failure in the lookup, is logged by the outer catch.
     */
    private static AudioFile getSongAudioFile(Context context, long songId)
    {
        AudioFile songAudioFile = null;

        try {

            // get the song path

            String songPath = MusicUtils.getSongPathById(context, songId);
            if (songPath == null || songPath == "") {
                return songAudioFile;
            }

            // now get the song file using the path

            File songFile = new File(songPath);
            if (songFile == null || songFile.exists() == false) {
                return songAudioFile;
            }

            // get the audio file and tag object

            songAudioFile = null;
            // ClosedByInterruptException is a subclass of IOException, so Java requires it to be
            // caught first. An interrupted read just leaves the result null.
            try {
                songAudioFile = AudioFileIO.read(songFile);

            } catch(ClosedByInterruptException cbie){
                // an interrupted read is silently ignored
            }
            catch(CannotReadException cre){
                cre.printStackTrace();
            }
            catch(IOException ioe){
                ioe.printStackTrace();
            }
            catch(TagException te){
                te.printStackTrace();
            }
            catch(ReadOnlyFileException rofe){
                rofe.printStackTrace();
            }
            catch(InvalidAudioFrameException iafe){
                iafe.printStackTrace();
            }
            catch (OutOfMemoryError oom) {
                // Unlike getSongAudioFileByPath, this catches an OutOfMemoryError from the read.
                // It requests a collection and returns null.
                System.gc();
                Runtime.getRuntime().gc();
                Log.w("com.velbelor.mprtrial:WARNING in SongTag.getSongAudioFile", oom.getMessage());
            }
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.getSongAudioFile", e.getMessage(), e);
        }

        // return the AudioFile object if we found one

        return songAudioFile;
    }

    /**
     * Performs the same read as getSongAudioFile, but from a path the caller gives. It returns
     * null when the path is null, the file is missing or the read fails. An OutOfMemoryError is
     * not caught here and reaches the caller.
     */
    public static AudioFile getSongAudioFileByPath(Context context, String songPath)
    {
        AudioFile songAudioFile = null;
        try {

            if (songPath == null || songPath == "") {
                return songAudioFile;
            }

            // now get the song file using the path

            File songFile = new File(songPath);
            if (songFile == null || songFile.exists() == false) {
                return songAudioFile;
            }

            // get the audio file and tag object

            try {
                songAudioFile = AudioFileIO.read(songFile);

            } catch(ClosedByInterruptException cbie){
                // an interrupted read is silently ignored
            }
            catch(CannotReadException cre){
                cre.printStackTrace();
            }
            catch(IOException ioe){
                ioe.printStackTrace();
            }
            catch(TagException te){
                te.printStackTrace();
            }
            catch(ReadOnlyFileException rofe){
                rofe.printStackTrace();
            }
            catch(InvalidAudioFrameException iafe){
                iafe.printStackTrace();
            }
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTagModifier.getSongTag", e.getMessage(), e);
        }

        // return the AudioFile object if we found one

        return songAudioFile;
    }

    /**
     * Returns the first value of one field, trimmed, for the song with the given media id. The
     * result is never null: an unreadable file, a missing tag or any exception from getFirst all
     * give an empty string. For example, a stored value of "  Intro " comes back as "Intro".
     */
    public static String getField(Context context, long songId, FieldKey id3FieldName)
    {
        String fieldString = null;

        try {
            AudioFile songAudioFile = getSongAudioFile(context, songId);
            if (songAudioFile == null) {
                return "";
            }

            Tag tag = songAudioFile.getTag();
            if (tag != null) {
                fieldString = tag.getFirst(id3FieldName).trim();
            }
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.getField", e.getMessage(), e);
        }

        if (fieldString == null) {
            fieldString = "";
        }

        return fieldString;
    }

    /**
     * Writes one field and returns true only once commit has returned. The tag is chosen in up to
     * three steps: the file's own tag, then a new default tag if there is none, then, if setting
     * the field throws, another default tag that receives a copy of every FieldKey value. Any
     * failure leaves status false.
     */
    public static boolean setField(Context context, long songId, FieldKey id3FieldName,
                                   String fieldString)
    {
        boolean status = false;

        try {
            // These two flags record which fallback was taken, and later decide whether the chosen
            // tag must be attached with setTag.
            boolean okGetDefaultTag = false;
            boolean okSetDefaultTagWithLyrics = false;

            AudioFile songAudioFile = getSongAudioFile(context, songId);
            if (songAudioFile == null) {
                return status;
            }

            Tag tag = null;
            // try to get the existing tag, and fall back to default tag if unable
            try {
                // A null result and an exception from getTag are handled the same way, by falling
                // back to a default tag.
                tag = songAudioFile.getTag();
                if (tag == null){
                    throw new Exception("Unable to retrieve tag");
                }
            } catch (Exception e) {
                Log.w("com.velbelor.mprtrial:WARNING in SongTag.setField - unable to retrieve tag " +
                        "so creating default tag to store " +  id3FieldName.name() + " field", e.getMessage());
                okGetDefaultTag = true; // there was no tag so fall back to default
            }

            if (okGetDefaultTag) {
                tag = songAudioFile.createDefaultTag();
                if(tag == null){
                    throw new Exception("Unable to create default tag");
                }
            }

            Tag newTag = tag;
            // try to set the field, and fall back to a new default tag if unable
            try {
                // This first set only tests whether the tag accepts the field. On success, the
                // same value is set again below.
                newTag.setField(id3FieldName, fieldString);
            } catch (Exception e) {
                Log.w("com.velbelor.mprtrial:WARNING in SongTag.setField - unable to set field " +
                        "so creating default tag to store " +  id3FieldName.name() + " field", String.valueOf(e.getMessage()));
                okSetDefaultTagWithLyrics = true; // unable to set field, will need to copy all values
            }

            // copy every existing field to a new default tag, skipping unsupported ones

            if (okSetDefaultTagWithLyrics) {
               newTag = songAudioFile.createDefaultTag();
               if(newTag == null){
                   throw new Exception("Unable to create default tag");
               }

               String previousTag = "";
               // Copies each FieldKey value from the old tag. A key that the old tag cannot read
               // or the new tag cannot store throws, and the catch logs and skips just that key.
               // previousTag is assigned before the write so that the log names the failing key.
               for (int i = 0; i < FieldKey.values().length; i++) {
                   try {
                       FieldKey field = FieldKey.values()[i];
                       previousTag = field.toString();
                       newTag.setField(field, tag.getFirst(field));
                   } catch(Exception te) {
                       String errMsg = "unknown error";
                       if (te != null && te.getMessage() != null && te.getMessage().length() > 0) {
                           errMsg = te.getMessage();
                       }

                       Log.w("com.velbelor.mprtrial:WARNING in SongTag.setField - " + previousTag +
                               " not supported - skipping it", errMsg);
                   }
               }
           }

           if (newTag != null) {
               // This set is outside the testing try. If the new tag also refuses the field, the
               // outer catch logs it and false is returned without a commit.
               newTag.setField(id3FieldName, fieldString);

               // A tag from getTag already belongs to the file, so only a newly created tag has to
               // be attached.
               if (okGetDefaultTag || okSetDefaultTagWithLyrics) {
                   songAudioFile.setTag(newTag);
               }

               try {
                   // status becomes true only after commit has written to disk, so an
                   // OutOfMemoryError or write exception leaves it false.
                   songAudioFile.commit();
                   status = true;
               }
               catch (OutOfMemoryError oom) {
                   System.gc();
                   Runtime.getRuntime().gc();
                   Log.w("com.velbelor.mprtrial:WARNING in SongTag setField", oom.getMessage());
               }
               catch(Exception e) {
                   Log.e("com.velbelor.mprtrial:WARNING in SongTag setField commit", e.getMessage(), e);
               }
           }
        }
        catch(TagException te) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.setField TagException", te.getMessage(), te);
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.setField", e.getMessage(), e);
        }

        return status;
    }

    /**
     * Returns an empty string when the song has no lyrics or cannot be read, because getField
     * never returns null.
     */
    public static String getLyrics(Context context, long songId)
    {
        String lyricsString = null;

        try {
              lyricsString = getField(context, songId, FieldKey.LYRICS);
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.getLyrics", e.getMessage(), e);
        }

        return lyricsString;
    }

    public static boolean setLyrics(Context context, long songId, String lyrics)
    {
        boolean status = false;

        try {
            status = setField(context, songId, FieldKey.LYRICS, lyrics);
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.setLyrics", e.getMessage(), e);
        }

        return status;
    }

    /**
     * Builds a SongInfo from the trimmed title, album and artist of the file at songPath. It
     * returns null when the file cannot be read or has no tag. If a getFirst call throws after the
     * object is created, that partly filled object is returned.
     */
    public static SongInfo getSongInfoByPath(Context context, String songPath) {
        SongInfo songInfo = null;
        try {
            AudioFile songAudioFile = getSongAudioFileByPath(context, songPath);
            if (songAudioFile == null) {
                return songInfo;
            }

            Tag tag = songAudioFile.getTag();
            if (tag != null) {
                songInfo = new SongInfo();
                songInfo.songName = tag.getFirst(FieldKey.TITLE).trim();
                songInfo.albumName = tag.getFirst(FieldKey.ALBUM).trim();
                songInfo.artistName = tag.getFirst(FieldKey.ARTIST).trim();
            }
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.getSongInfoByPath", e.getMessage(), e);
        }

        return songInfo;
    }

    /**
     * Decodes the song's first embedded artwork into a Bitmap. It returns null when the file, tag
     * or artwork is missing, the bytes are empty, BitmapFactory cannot decode them, or decoding
     * runs out of memory.
     */
    public static Bitmap getAlbumArt(Context context, long songId) {
        boolean okToRecycle = false;
        Bitmap bm = null;
        try {
            AudioFile songAudioFile = getSongAudioFile(context, songId);
            if (songAudioFile == null) {
                return bm;
            }

            Tag tag = songAudioFile.getTag();
            if (tag != null) {
               Artwork artwork = tag.getFirstArtwork();
               if (artwork != null) {
                   byte[] bmData = artwork.getBinaryData();

                   if (bmData != null && bmData.length > 0) {
                      try {
                          bm = BitmapFactory.decodeByteArray(bmData, 0, bmData.length);
                      }
                      catch (OutOfMemoryError oom) {
                          // The failed decode never assigned bm, so null is returned after a
                          // collection request.
                          System.gc();
                          Runtime.getRuntime().gc();
                          if (okToRecycle) {
                              if(!bm.isRecycled()) {
                                  bm.recycle();
                              }
                              bm = null;
                          }
                          Log.w("com.velbelor.mprtrial:WARNING in SongTag.getAlbumArt", oom.getMessage());
                      }
                   }
               }
            }
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.getAlbumArt", e.getMessage(), e);
        }

        return bm;
    }

    /**
     * Replaces the song's embedded artwork and commits the file, logging any failure. It mirrors
     * setField: use the existing or a new default tag, then delete the old artwork. If deletion
     * throws, each FieldKey value is copied into a fresh default tag, and the artwork goes there
     * instead.
     */
    public static void setAlbumArt(Context context, long songId, Artwork artwork) {
        try {
            boolean okGetDefaultTag = false;
            boolean okSetDefaultTagRemovingArtwork = false;

            AudioFile songAudioFile = getSongAudioFile(context, songId);
            if (songAudioFile == null) {
                return;
            }

            Tag tag = null;
            try {
                tag = songAudioFile.getTag();
                if (tag == null) {
                    throw new Exception("Unable to retrieve tag");
                }
            } catch (Exception e) {
                Log.w("com.velbelor.mprtrial:WARNING in SongTag.setAlbumArt - unable to retrieve tag so creating default tag", String.valueOf(e.getMessage()));
                okGetDefaultTag = true;
                tag = songAudioFile.createDefaultTag(); // there's no tag so just grab a new default tag we don't need to remove the existing albumart
                if (tag == null) {
                    throw new Exception("Unable to create default tag");
                }
            }

            if (tag != null) {

                try {
                    tag.deleteArtworkField();
                } catch (Exception e) {
                    Log.w("com.velbelor.mprtrial:WARNING in SongTag.setAlbumArt - deleteArtworkField failed so creating default tag to store artwork", String.valueOf(e.getMessage())); // unable to delete old artwork
                    okSetDefaultTagRemovingArtwork = true;
                }

                Tag newTag = tag;
                if (okSetDefaultTagRemovingArtwork) {
                    newTag = songAudioFile.createDefaultTag(); // copy the fields to a new default tag so we can set the artwork
                    if (newTag == null) {
                        throw new Exception("Unable to create default tag");
                    }

                    String previousTag = "";
                    for (int i = 0; i < FieldKey.values().length; i++) {
                        try {
                            FieldKey field = FieldKey.values()[i];
                            previousTag = field.toString();
                            newTag.setField(field, tag.getFirst(field));
                        } catch (Exception te) {
                            String errMsg = "unknown error";
                            if (te != null && te.getMessage() != null && te.getMessage().length() > 0) {
                                errMsg = te.getMessage();
                            }

                            Log.w("com.velbelor.mprtrial:WARNING in SongTag.setAlbumArt - " + previousTag +
                                    " not supported - skipping it", errMsg);
                        }
                    }
                }

               if (newTag != null) {
                   // As in setField, only a newly created tag needs setTag before commit.
                   newTag.setField(artwork);

                   if (okGetDefaultTag || okSetDefaultTagRemovingArtwork) {
                       songAudioFile.setTag(newTag);
                   }

                   try {
                       // Only OutOfMemoryError is handled here; a write exception from commit
                       // falls to the catches below.
                       songAudioFile.commit();
                   } catch (OutOfMemoryError oom) {
                       System.gc();
                       Runtime.getRuntime().gc();
                       Log.w("com.velbelor.mprtrial:WARNING in SongTag setAlbumArt", oom.getMessage());
                   }
               }
            }
        }
        catch(UnsupportedOperationException uoe) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.setAlbumArt - UNSUPPORTED " +
                    "OPERATION EXCEPTION", uoe.getMessage(), uoe);
        }
        catch(TagException te){
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.setAlbumArt - TAG EXCEPTION", te.getMessage(), te);
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in SongTag.setAlbumArt", e.getMessage(), e);
        }
    }
}
