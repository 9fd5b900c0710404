/*
 * Stores diaries, their photos, albums and reminders in a local SQL database, and maps rows to and
 * from the app's record objects. Queries run while holding a lock on the database object. The to*
 * methods convert rows, and toDiary and toAlbum run further queries for the album, the photos and
 * a fallback cover. Writes match rows by id, and updating a diary rewrites its photo rows.
 * sendReminderNotifications scans reminders and album birthdays, stamps notified_at and posts one
 * notification for each hit.
 */
package app.album;

import android.content.Context;

import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DiaryDatabase extends SDCBase {
	/**
	 * Schema for version 1: four tables and no indexes. Album birthday and reminder depoch are int
	 * columns that sendReminderNotifications compares against getDepoch values.
	 */
	public final DbInfo dbInfo = new DbInfo("slf.timebook", 1,
			new TableEntry[] {
					new TableEntry("diaries", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
							+ ", title varchar(40) NOT NULL, album_id int(11) NOT NULL, content varchar(2000) NOT NULL"
							+ ", address varchar(200), cover_img varchar(100) NOT NULL, created_at int(11) NOT NULL, updated_at int(11) NOT NULL"),
					new TableEntry("photos", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
							+ ", url varchar(100) NOT NULL, diary_id int(11) NOT NULL, album_id int(11) NOT NULL, sn int(11) NOT NULL, created_at int(11) NOT NULL, updated_at int(11) NOT NULL"),
					new TableEntry("albums", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
							+ ", title varchar(40) NOT NULL, theme int(11) NOT NULL, birthday int(11) NOT NULL"
							+ ", cover_img varchar(100) NOT NULL, notified_at int(11) NOT NULL, created_at int(11) NOT NULL, updated_at int(11) NOT NULL"),
					new TableEntry("reminds", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
							+ ", title varchar(40) NOT NULL, depoch int(11) NOT NULL"
							+ ", notify_clock int(8) NOT NULL, icon int(8) NOT NULL, repeat_type int(11) NOT NULL, notified_at int(11) NOT NULL, created_at int(11) NOT NULL, updated_at int(11) NOT NULL"), },
			new IndexEntry[] {}, new TableEntry[0][], new IndexEntry[0][]);

	/**
	 * Set by the first getInstance call that has a non-null context.
	 */
	public static DiaryDatabase sInstance;

	/**
	 * A null context skips initDb and leaves mDb unset. getInstance does not cache such an
	 * instance.
	 */
	public DiaryDatabase(Context context) {
		if (context == null) {
			return;
		}
		this.initDb(context);
	}

	/**
	 * Only the first non-null context is used; later contexts are ignored once sInstance is set.
	 */
	public static DiaryDatabase getInstance(Context context) {
		if (sInstance == null) {
			if (context == null) {
				return new DiaryDatabase(null);
			}
			sInstance = new DiaryDatabase(context);
		}
		return sInstance;
	}

	@Override
	public DbInfo getDbInfo() {
		return dbInfo;
	}

	/**
	 * Fields are filled in column order. If a number fails to parse, the exception is dropped and
	 * the record is returned with only the fields set before it. loadPhotos runs only when the try
	 * block finishes without an exception. Null comes back only for a null map.
	 */
	public DiaryRecord toDiary(HashMap map) {
		if (map == null) {
			return null;
		}
		DiaryRecord ret = new DiaryRecord();
		try {
			ret.id = Integer.parseInt(mapGet(map, "id"));
			ret.title = mapGet(map, "title");
			ret.album = getAlbum(Integer.parseInt(mapGet(map, "album_id")));
			ret.content = mapGet(map, "content");
			ret.address = mapGet(map, "address");
			ret.coverImage = mapGet(map, "cover_img");
			ret.createdAt = Integer.parseInt(mapGet(map, "created_at"));
			ret.updatedAt = Integer.parseInt(mapGet(map, "updated_at"));

			loadPhotos(ret);
		} catch (Exception e) {
			e.getMessage();
		}

		return ret;
	}

	/**
	 * Same partial-fill rule as toDiary when a number fails to parse; a null map gives null.
	 */
	public Album toAlbum(HashMap map) {
		if (map == null) {
			return null;
		}
		Album ret = new Album();
		try {
			ret.id = Integer.parseInt(mapGet(map, "id"));
			ret.title = mapGet(map, "title");
			ret.theme = Integer.parseInt(mapGet(map, "theme"));
			ret.birthday = Integer.parseInt(mapGet(map, "birthday"));
			ret.coverImage = mapGet(map, "cover_img");
			if (ret.coverImage == null || ret.coverImage.isEmpty()) {
				synchronized (DiaryDatabase.this) {
					// fall back to the album's first photo
					String url = mDb.table("photos").where("album_id", "=", "" + ret.id).orderBy("id", "asc").value("url");
					// With no photos the cover becomes an empty string rather than null. This
					// value lives only in the returned object and is not written to the row.
					ret.coverImage = url == null ? "" : url;
				}
			}
			ret.notifiedAt = Integer.parseInt(mapGet(map, "notified_at"));
			ret.createdAt = Integer.parseInt(mapGet(map, "created_at"));
			ret.updatedAt = Integer.parseInt(mapGet(map, "updated_at"));
		} catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	/**
	 * Maps a reminders row. A parse failure leaves the later fields at their defaults and still
	 * returns the object.
	 */
	public Remind toReminder(HashMap map) {
		if (map == null) {
			return null;
		}
		Remind ret = new Remind();
		try {
			ret.id = Integer.parseInt(mapGet(map, "id"));
			ret.title = mapGet(map, "title");
			ret.depoch = Integer.parseInt(mapGet(map, "depoch"));
			ret.notifyClock = Integer.parseInt(mapGet(map, "notify_clock"));
			ret.icon = Integer.parseInt(mapGet(map, "icon"));
			ret.repeatType = Integer.parseInt(mapGet(map, "repeat_type"));
			ret.notifiedAt = Integer.parseInt(mapGet(map, "notified_at"));
			ret.createdAt = Integer.parseInt(mapGet(map, "created_at"));
			ret.updatedAt = Integer.parseInt(mapGet(map, "updated_at"));
		} catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	/*
	 * Album
	 */
	public Album getAlbum(int id) {
		// The lock taken in toAlbum's cover lookup nests inside this one; Java monitors are
		// reentrant, so the same thread passes both.
		synchronized (DiaryDatabase.this) {
			SDbQuery.Query queryAlbums = mDb.table("albums")
					.where("id", "=", "" + id);
			HashMap<String, String> map = queryAlbums.first();
			return toAlbum(map);
		}
	}

	/**
	 * Rewrites every column except id on the row whose id equals album.id.
	 */
	public void updateAlbum(Album album) {
		if (album == null) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", album.title);
		map.put("theme", "" + album.theme);
		map.put("birthday", "" + album.birthday);
		map.put("cover_img", album.coverImage);
		map.put("notified_at", "" + album.notifiedAt);
		map.put("created_at", "" + album.createdAt);
		map.put("updated_at", "" + album.updatedAt);

		synchronized (DiaryDatabase.this) {
			mDb.table("albums").where("id", "=", "" + album.id).update(map);
		}
	}

	/**
	 * Returns AlbumItem wrappers ordered by title ascending; each row's toAlbum call may run an
	 * extra photo query for the cover.
	 */
	public ArrayList listAlbums() {
		List albumList;
		synchronized (DiaryDatabase.this) {
			albumList = mDb.table("albums")
					.orderBy("title", "asc").get();
		}

		final ArrayList ret = new ArrayList();
		for (int i = 0; i < albumList.size(); i++) {
			Album item = toAlbum((HashMap<String, String>) albumList.get(i));
			if (item == null) {
				continue;
			}
			AlbumItem listItem = new AlbumItem();
			listItem.album = item;
			ret.add(listItem);
		}

		return ret;
	}

	/*
	 * Remind
	 */
	public void updateReminder(Remind remind) {
		if (remind == null) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", remind.title);
		map.put("depoch", "" + remind.depoch);
		map.put("notify_clock", "" + remind.notifyClock);
		map.put("icon", "" + remind.icon);
		map.put("repeat_type", "" + remind.repeatType);
		map.put("notified_at", "" + remind.notifiedAt);
		map.put("created_at", "" + remind.createdAt);
		map.put("updated_at", "" + remind.updatedAt);

		synchronized (DiaryDatabase.this) {
			mDb.table("reminds").where("id", "=", "" + remind.id).update(map);
		}
	}

	/**
	 * Does nothing when notifications are off. Due reminders are collected first, then album
	 * milestones, each as a KeyValue keyed by the app name, and notified_at is stamped before
	 * anything is sent. A null context skips both scans.
	 */
	public static void sendReminderNotifications(Context context) {
		if (!SConfigsBase.isNotificationOn()) {
			return;
		}

		DiaryDatabase database = DiaryDatabase.getInstance(context);

		ArrayList reminders = new ArrayList();
		if (context != null) {
			List reminderList;
			synchronized (database) {
				reminderList = database.mDb.table("reminds")
						.orderBy("title", "asc").get();
			}

			if (reminderList != null) {
				for (int i = 0; i < reminderList.size(); i++) {
					Remind item = database.toReminder((HashMap<String, String>) reminderList.get(i));
					if (item != null) {
						boolean hit = false;
						// A reminder is considered only once the current getDepoch value reaches
						// its depoch.
						int epoch = SDateTime.getDepoch(0);
						if (epoch >= item.depoch) {
							int nowClock = SDateTime.getClock(SDateTime.getEpochTime());
							int notifyEpoch = 0;
							// notifyEpoch stays 0 for a reminder that has never been notified, so
							// the check below passes. Otherwise it is the getDepoch value of the
							// last notification, which allows at most one hit for each such value.
							if (item.notifiedAt > 0) {
								notifyEpoch = SDateTime.getDepoch(item.notifiedAt);
							}
							// The current getClock value must also have reached notifyClock.
							if (epoch > notifyEpoch && nowClock >= item.notifyClock) {
								switch (item.repeatType) {
									case 1:
										//weekly
										if (((epoch - item.depoch) % 7) == 0) {
											hit = true;
										}
										break;
									case 2:
										//monthly
									case 3:
										//yearly
										try {
											// Case 2 falls through to here. Both days are
											// formatted from their day start in the default time
											// zone: "dd" compares the day of month for monthly,
											// and "MMdd" compares month and day for yearly.
											int day = SDateTime.getDayBeginEpoch(epoch);
											SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
											String spattern;
											if (item.repeatType == 2) {
												spattern = "dd";
											} else {
												spattern = "MMdd";
											}
											format.applyPattern(spattern);
											// Seconds are multiplied by 1000 as a long because
											// format takes milliseconds, and an int product would
											// overflow.
											String s1 = format.format(((long) day) * 1000L);
											String s2 = format.format(((long) SDateTime.getDayBeginEpoch(item.depoch)) * 1000L);
											if (s1.equals(s2)) {
												hit = true;
											}
										} catch (Exception e) {
											e.getMessage();
										}
										break;
									case 0:
									default:
										// Type 0 and any unknown type fire only when the current
										// getDepoch value equals depoch.
										if (epoch == item.depoch) {
											hit = true;
										}
										break;
								}
							}
						}
						if (hit) {
							KeyValue kv = new KeyValue();
							kv.key = context.getString(R.string.app_name);
							kv.value = context.getString(R.string.tab_remind) + ": " + item.title;
							reminders.add(kv);

							// Stamped and saved before sending, so a later run on the same
							// getDepoch value skips this reminder.
							item.notifiedAt = SDateTime.getEpochTime();
							database.updateReminder(item);
						}
					}
				}
			}
		}

		ArrayList babies = new ArrayList();
		if (context != null) {
			List albumList;
			synchronized (database) {
				albumList = database.mDb.table("albums")
						.where("birthday", ">", "0")
						.orderBy("title", "asc").get();
			}

			if (albumList != null) {
				for (int i = 0; i < albumList.size(); i++) {
					Album album = database.toAlbum((HashMap<String, String>) albumList.get(i));
					if (album == null) {
						continue;
					}

					String content = null;
					String template = context.getString(R.string.baby_already);
					int epochToday = SDateTime.getDepoch(0);
					if (epochToday > album.birthday) {
						int nowClock = SDateTime.getClock(SDateTime.getEpochTime());
						int notifyEpoch = 0;
						if (album.notifiedAt > 0) {
							notifyEpoch = SDateTime.getDepoch(album.notifiedAt);
						}
						// Fires at most once for each getDepoch value, and only while getClock is
						// from 9 * 60 to 21 * 60 inclusive, which is 540 to 1260.
						if (epochToday > notifyEpoch && nowClock >= 9 * 60 && nowClock <= 21 * 60) {
							// The birthday counts as day 1: birthday 1000 and today 1029 give 30,
							// which builds the 30-day message; today 1099 gives 100.
							int days = epochToday - album.birthday + 1;
							switch (days) {
								case 30:
								case 100:
									content = template + days + context.getString(R.string.days_old);
									break;
								default:
									// Any other day reports years only when today's month and day
									// match the birthday. Born 20200315 and today 20230315 give
									// 2023 - 2020 = 3; any other date leaves years at 0, so no
									// message is built.
									int years = 0;
									String spattern = "yyyyMMdd";
									try {
										int today = SDateTime.getDayBeginEpoch(epochToday);
										SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
										format.applyPattern(spattern);
										String s = format.format(((long) today) * 1000L);
										int years1 = Integer.parseInt(s.substring(0, 4));
										String md1 = s.substring(4);

										s = format.format(((long) SDateTime.getDayBeginEpoch(album.birthday)) * 1000L);
										int years2 = Integer.parseInt(s.substring(0, 4));
										String md2 = s.substring(4);

										if (md1.equals(md2)) {
											years = years1 - years2;
										}
									} catch (Exception e) {
										e.getMessage();
									}
									if (years > 0) {
										content = template + years + context.getString(R.string.years_old);
									}
									break;
							}
						}
					}

					if (content != null && !content.isEmpty()) {
						KeyValue kv = new KeyValue();
						kv.key = context.getString(R.string.app_name);
						kv.value = "[" + album.title + "] " + content;
						babies.add(kv);

						// Only notified_at is written, so a fallback cover from toAlbum is not stored.
						album.notifiedAt = SDateTime.getEpochTime();
						HashMap<String, String> row = new HashMap<String, String>();
						row.put("notified_at", "" + album.notifiedAt);
						synchronized (database) {
							database.mDb.table("albums").where("id", "=", "" + album.id).update(row);
						}
					}
				}
			}
		}

		// Reminder notifications come before album ones in the final list.
		ArrayList all = reminders;
		if (babies != null && babies.size() > 0) {
			if (all == null) {
				all = new ArrayList();
			}
			all.addAll(babies);
		}

		if (all != null && !all.isEmpty()) {
			for (Object itemObj : all) {
				KeyValue kv = (KeyValue) itemObj;
				// A new SNotification is built for each entry and sent with its key and value,
				// with MainActivity as the target class.
				SNotification notification = new SNotification(context,
						com.velsadex.slib.R.drawable.ic_notification,
						R.drawable.ic_notification_large, true, true);
				notification.send(kv.key, kv.value, MainActivity.class);
			}
		}
	}

	/*
	 * Diary
	 */
	public DiaryRecord getDiary(int id) {
		// Returns the diary with its album and photo list filled in by toDiary, whose nested
		// queries take the same lock.
		synchronized (DiaryDatabase.this) {
			SDbQuery.Query queryDiaries = mDb.table("diaries")
					.where("id", "=", "" + id);
			HashMap<String, String> map = queryDiaries.first();
			return toDiary(map);
		}
	}

	/**
	 * Replaces the entry's images with the url column of its photo rows, ordered by sn. An id of 0
	 * or less returns early and leaves the images unchanged.
	 */
	public void loadPhotos(DiaryRecord entry) {
		if (entry.id <= 0) {
			return;
		}

		List list;
		synchronized (DiaryDatabase.this) {
			list = mDb.table("photos")
					.where("diary_id", "=", "" + entry.id)
					.orderBy("sn", "asc").get();
		}
		if (list != null) {
			ArrayList images = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = (HashMap<String, String>) list.get(i);
				String url = mapGet(map, "url");
				images.add(url);
			}
			entry.setImages(images);
		}
	}

	/**
	 * Inserts one row per image in a single insert call. sn is the list index starting at 0,
	 * album_id is 0 when there is no album, and the timestamps are copied from the diary.
	 */
	public void insertPhotos(DiaryRecord entry) {
		if (entry == null || entry.images == null || entry.images.size() <= 0) {
			return;
		}

		ArrayList<HashMap<String, String>> photoMaps = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < entry.images.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", (String) entry.images.get(i));
			map.put("diary_id", entry.id + "");
			map.put("album_id", (entry.album == null ? 0 : entry.album.id) + "");
			map.put("sn", i + "");
			map.put("created_at", entry.createdAt + "");
			map.put("updated_at", entry.updatedAt + "");

			photoMaps.add(map);
		}

		synchronized (DiaryDatabase.this) {
			mDb.table("photos").insert(photoMaps);
		}
	}

	public void deletePhotos(DiaryRecord entry) {
		if (entry == null) {
			return;
		}

		synchronized (DiaryDatabase.this) {
			mDb.table("photos")
					.where("diary_id", "=", "" + entry.id)
					.delete();
		}
	}

	/**
	 * Deleting the photo rows and then reinserting them renumbers sn from 0 in the current image
	 * order, so removed or reordered images leave no stale rows.
	 */
	public void updateDiary(DiaryRecord entry) {
		if (entry == null) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", entry.title);
		map.put("album_id", (entry.album == null ? 0 : entry.album.id) + "");
		map.put("content", entry.content);
		map.put("address", entry.address);
		map.put("cover_img", entry.coverImage);
		map.put("created_at", entry.createdAt + "");
		map.put("updated_at", entry.updatedAt + "");

		synchronized (DiaryDatabase.this) {
			mDb.table("diaries").where("id", "=", "" + entry.id).update(map);
		}

		deletePhotos(entry);
		insertPhotos(entry);
	}

	/**
	 * Photo rows are deleted before the diary row, and both are matched by entry.id.
	 */
	public void deleteDiary(DiaryRecord entry) {
		if (entry == null) {
			return;
		}

		deletePhotos(entry);

		synchronized (DiaryDatabase.this) {
			mDb.table("diaries").where("id", "=", "" + entry.id).delete();
		}
	}

	/**
	 * An albumId of 0 or less lists the diaries of every album. A non-empty filter matches titles
	 * that contain it, so "trip" becomes "%trip%". Results come newest created_at first, and each
	 * row also runs toDiary's album and photo queries.
	 */
	public ArrayList listDiaries(int albumId, String filter) {
		SDbQuery.Query query;

		query = mDb.table("diaries");

		if (albumId > 0) {
			query = query.where("album_id", "=", "" + albumId);
		}

		if (filter != null && !filter.isEmpty()) {
			query = query.where("title", "LIKE", "%" + filter + "%");
		}

		List list;
		synchronized (DiaryDatabase.this) {
			list = query.orderBy("created_at", "desc").get();
		}
		final ArrayList ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			DiaryRecord item = toDiary((HashMap<String, String>) list.get(i));
			if (item == null) {
				continue;
			}
			DiaryListItem listItem = new DiaryListItem();
			listItem.diary = item;
			ret.add(listItem);
		}

		return ret;
	}

	/**
	 * Orders by newest diary first, then by sn within a diary. It filters by album when albumId >
	 * 0 and caps the rows at maxCount when that is positive. Rows whose numbers fail to parse are
	 * skipped.
	 */
	public ArrayList listPhotos(int albumId, int maxCount) {
		ArrayList<SDbQuery.OrderClause> orderBy = new ArrayList<SDbQuery.OrderClause>();
		orderBy.add(new SDbQuery.OrderClause("diary_id", "desc"));
		orderBy.add(new SDbQuery.OrderClause("sn", "asc"));
		SDbQuery.Query query = mDb.table("photos");

		if (albumId > 0) {
			query = query.where("album_id", "=", "" + albumId);
		}

		if (maxCount > 0) {
			query = query.limit(maxCount);
		}

		List list;
		synchronized (DiaryDatabase.this) {
			list = query.orderBy(orderBy).get();
		}

		final ArrayList ret = new ArrayList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> item = (HashMap<String, String>) list.get(i);
				try {
					PhotoListItem listItem = new PhotoListItem();
					int id = Integer.parseInt(mapGet(item, "id"));
					listItem.diaryId = Integer.parseInt(mapGet(item, "diary_id"));
					// itemId holds the photo's position within its diary, not its row id.
					listItem.itemId = Integer.parseInt(mapGet(item, "sn"));
					listItem.imagePath = mapGet(item, "url");

					ret.add(listItem);
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}
		return ret;
	}
}
