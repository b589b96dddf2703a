/*
 * Reads audio entries from the Android media store into SoundDetail objects. loadSounds runs a
 * filtered query on a background AsyncTask and hands the list to a callback on the main thread.
 * getSoundByUri and getSoundByPath query synchronously on the calling thread and return one sound
 * or null. getSoundByPath also covers files the media store does not list, by opening them with
 * MediaPlayer to read their duration. Each method closes any cursor it opened before returning.
 */
package com.mivolia.musiccutter.audio;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.model.FileUtils;
import com.cylaro.musicplayer.model.SoundDetail;

import java.io.File;
import java.util.ArrayList;

public class SoundQuery
{
	public static void loadSounds(final Context context, final int type, final SoundQueryCallback callback)
	{
		new AsyncTask<Void, Void, ArrayList<SoundDetail>>()
		{
			@Override
			protected ArrayList<SoundDetail> doInBackground(Void ... params)
			{
				// Selection depends on the requested sound type
				String selection;
				String[] selectionArgs;
				// Type 1 picks ringtones, 2 alarms, 3 tracks whose artist matches the artist_name
				// string, and any other value music.
				switch (type)
				{
					case 1:
						selection = MediaStore.Audio.Media.IS_RINGTONE + " = ?";
						selectionArgs = new String[] {"1"};
						break;
					case 2:
						selection = MediaStore.Audio.Media.IS_ALARM + " = ?";
						selectionArgs = new String[] {"1"};
						break;
					case 3:
						// LIKE with no wildcard in the argument matches the whole artist name; a %
						// or _ in the string resource would act as a wildcard.
						selection = MediaStore.Audio.Media.ARTIST + " like ?";
						selectionArgs = new String[] {context.getString(R.string.artist_name)};
						break;
					default:
						selection = MediaStore.Audio.Media.IS_MUSIC + " = ?";
						selectionArgs = new String[] {"1"};
						break;
				}

				// Query the media store
				ArrayList<SoundDetail> sounds = new ArrayList<>();
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] {
								MediaStore.Audio.Media._ID,
								MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media.DURATION
						},
						selection,
						selectionArgs,
						null);

				if (cursor != null)
				{
					try
					{
						// With no rows the list stays empty; moveToNext starts from before the
						// first row, so no row is skipped.
						if (cursor.getCount() >= 1)
						{
							// Column indexes are looked up once here rather than on every row.
							int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
							int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
							int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
							int pathCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
							int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
							while (cursor.moveToNext())
							{
								String path = cursor.getString(pathCol);
								long duration = cursor.getLong(durationCol);
								// Durations are in milliseconds, so a 4900 ms clip is dropped and
								// a 5000 ms one is kept; rows whose path FileUtils.isValidFile
								// rejects are dropped too.
								if (FileUtils.isValidFile(path) && duration >= 5000)
								{
									int id = cursor.getInt(idCol);
									String artist = cursor.getString(artistCol);
									String title = cursor.getString(titleCol);
									sounds.add(new SoundDetail(id, artist, title, path, duration));
								}
							}
						}
					}
					catch (Exception e)
					{
						// An error stops the reading, but rows already added are still returned.
						e.printStackTrace();
					}
					finally
					{
						cursor.close();
					}
				}

				return sounds;
			}

			@Override
			protected void onPostExecute(final ArrayList<SoundDetail> sounds)
			{
				// Runs on the main thread; the list passed on is never null and may be empty.
				deliverSounds(sounds);
			}

			protected void deliverSounds(final ArrayList<SoundDetail> sounds)
			{
				super.onPostExecute(sounds);
				// A null callback is allowed; the query still runs and its result is dropped.
				if (callback != null)
				{
					callback.onSoundsLoaded(sounds);
				}
			}
		}.execute();
	}

	public static SoundDetail getSoundByUri(Context context, Uri uri)
	{
		Cursor cursor = context.getContentResolver().query(uri, new String[] {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION
		}, null, null, null);
		if (cursor != null)
		{
			try
			{
				// Only the first row is used; a null cursor, no rows or an error all give null.
				if (cursor.getCount() >= 1 && cursor.moveToFirst())
				{
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					return new SoundDetail(id, artist, title, path, duration);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
		return null;
	}

	public static SoundDetail getSoundByPath(Context context, String path)
	{
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.DURATION
				},
				MediaStore.Audio.Media.DATA + " = ?",
				new String[] {path},
				null);
		if (cursor != null)
		{
			try
			{
				// A row matching the exact path is returned at once; otherwise, or after an error,
				// control falls through to the MediaPlayer lookup below.
				if (cursor.getCount() >= 1 && cursor.moveToFirst())
				{
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String soundPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					return new SoundDetail(id, artist, title, soundPath, duration);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}

		// Not in the media store: read the duration from the file itself
		SoundDetail sound = null;
		// create returns null when the file cannot be opened or prepared, and the method then
		// returns null.
		MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
		if (mediaPlayer != null)
		{
			long duration = mediaPlayer.getDuration();
			// The player is freed at once because only the duration, in milliseconds, is needed.
			mediaPlayer.release();
			// Id -1 marks a sound outside the media store. The title is the file name without its
			// extension, so /music/song.mp3 gives "song" and /my.music/song gives "song".
			int nameStart = path.lastIndexOf("/") + 1;
			int extensionStart = path.lastIndexOf(".");
			sound = new SoundDetail(-1,
					"Unknown",
					path.substring(nameStart, extensionStart >= nameStart ? extensionStart : path.length()),
					path,
					duration);
		}
		return sound;
	}

	public interface SoundQueryCallback
	{
		void onSoundsLoaded(ArrayList<SoundDetail> sounds);
	}
}
