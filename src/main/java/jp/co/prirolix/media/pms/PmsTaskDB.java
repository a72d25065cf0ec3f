/*
 * Stores media-processing task records in a local SQLite file with two tables: pms_task rows, and
 * media_idc rows that describe a task's input and output files and are linked through infile_id
 * and outfile_id. One shared instance serializes access with a reentrant lock. beginTransaction
 * takes the lock and opens a database transaction, and every public data method throws
 * IllegalStateException unless the calling thread holds that lock. Callers must therefore run
 * begin, then the operations, then setTransactionSuccessful if all went well, then endTransaction.
 * addPmsTask writes the indicator rows before the task row that points at them, and getPmsTask
 * rebuilds each task with one extra query per indicator. A trigger deletes a task's indicator rows
 * whenever its pms_task row is deleted.
 */
package jp.co.prirolix.media.pms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.prirolix.media.pms.api.MediaIndicator;
import jp.co.prirolix.util.Log;

/**
 * タスク実行情報DBクラスです。
 * 
 * このクラスはシングルトンです。このクラスのインスタンスを取得するには
 * {@link #getInstance(Context)}
 * メソッドを使用します。
 * 
 */
public class PmsTaskDB
{
	private static final String TAG = "PmsTaskDB";
	
	private static final String DB_NAME = "pms_task.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it runs onUpgrade, which drops and recreates both
	 * tables, so all stored rows are lost.
	 */
	private static final int DB_VERSION = 1;
	
	private Context mContext;
	private PmsTaskDbOpenHelper mOpenHelper = null;
	private static PmsTaskDB sPmsTaskDb;
	/**
	 * Reentrant, so a thread that already holds it can call beginTransaction again; every lock()
	 * must be matched by one endTransaction, which releases one hold.
	 */
	private ReentrantLock mLock = new ReentrantLock();

	private PmsTaskDB(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context == null");
		}
		
		mContext = context;
		mOpenHelper = new PmsTaskDbOpenHelper(mContext);
	}
	
	/**
	 * PmsTaskDBオブジェクトを取得します。
	 * 
	 * このクラスはシングルトンです。このメソッドにより、PmsTaskDBオブジェクトを取得することができます。
	 * @param context アプリケーションのコンテキスト
	 * @return PmsTaskDBオブジェクト
	 */
	public static synchronized PmsTaskDB getInstance(Context context)
	{
		Log.d(TAG, "getInstance is called");
		// Only the context given on the first call is kept; later calls ignore their argument. A
		// null context on that first call throws IllegalArgumentException and leaves the field
		// unset.
		if (sPmsTaskDb == null)
		{
			sPmsTaskDb = new PmsTaskDB(context);
		}
		Log.d(TAG, "getInstance end");
		return sPmsTaskDb;
	}
	
	/**
	 * トランザクションを開始します。
	 * 
	 * このメソッドを呼び出すとロックを獲得しようとして、すでに他のスレッドにより獲得された場合
	 * ロックが解放されるまで待機します。
	 * 
	 * すでに呼び出し元のスレッドがロックを獲得している場合は、待機せずにトランザクションを開始します。
	 */
	public void beginTransaction()
	{
		Log.d(TAG, "beginTransaction() is called.");
		/*
		 * beginTransaction()とendTransaction()をペアにするため同期化している。
		 */
		mLock.lock();
		
		try
		{
			// If opening the database or starting the transaction throws, the lock is released
			// before rethrowing, so a failed begin leaves no hold behind that no endTransaction
			// would ever release.
			mOpenHelper.getWritableDatabase().beginTransaction();
		}
		catch (Throwable e)
		{
			mLock.unlock();
			throw e;
		}
	}
	
	/**
	 * 
	 * beginTransaction()を呼び出した後、一連のデータベース操作が正常に終了したことを宣言します。
	 */
	public void setTransactionSuccessful()
	{
		Log.d(TAG, "setTransactionSuccessful() is called.");
		// The lock check stands in for "inside a transaction", because the lock is held exactly
		// from beginTransaction to the matching endTransaction on the same thread.
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		mOpenHelper.getWritableDatabase().setTransactionSuccessful();
	}
	
	/**
	 * beginTransaction()でトランザクションを開始して以降のデータベース操作を確定します。
	 * 
	 * 必ずbeginTransaction()を呼び出した後に呼び出してください。
	 * 
	 * このメソッドを呼び出すまでの間 ( beginTransaction() と endTransaction()の間に) 間にsetTransactionSuccessful()が呼び出されている場合、データベース操作の内容をデータベースにコミットします。
	 * しかし、setTransactionSuccessful()が呼び出されていなかった場合、このメソッドを呼び出された後、すべてのデータベース操作の内容はトランザクション内、あるいはペンディング状態のすべてのトランザクションに対して、Rollbackされます。
	 */
	public void endTransaction()
	{
		Log.d(TAG, "endTransaction() is called.");
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		try
		{
			// The unlock sits in finally, so the lock is released even when ending the transaction
			// throws; otherwise other threads would block forever in beginTransaction.
			mOpenHelper.getWritableDatabase().endTransaction();	
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	/**
	 * サイズを更新します。
	 * 
	 * このメソッドはbeginTransaction()を呼んだ後で呼び出さなければなりません。
	 * 
	 * @param id DBのID
	 * @param processed 処理済みのサイズ
	 * @param total 総サイズ
	 */
	public void updateSize(long id, long processed, long total)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}

		ContentValues cv = new ContentValues();
		cv.put("processed_size", Long.valueOf(processed));
		cv.put("total_size", Long.valueOf(total));
		
		// The id is a long, so the clause is always a plain number, e.g. updateSize(5, 100, 400)
		// updates columns of the row where _id=5.
		String whereClause = "_id=" + id;

		int count = mOpenHelper.getWritableDatabase().update("pms_task", cv, whereClause, null);
		// Zero updated rows means no task has that id; the exception leaves the transaction open,
		// and the caller still has to call endTransaction.
		if (count == 0)
		{
			throw new IllegalArgumentException("taskId: " + id + " is not found.");
		}
	}
	
	/**
	 * ステータス属性 (status) を更新します。
	 * 
	 * このメソッドはbeginTransaction()を呼んだ後で呼び出さなければなりません。
	 * 
	 * @param taskId PmsTaskのID
	 * @param status ステータス
	 */
	public void updateStatus(long taskId, int status)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		ContentValues cv = new ContentValues();
		cv.put("status", Integer.valueOf(status));
		
		String whereClause = "_id=" + taskId;
		
		int count = mOpenHelper.getWritableDatabase().update("pms_task", cv, whereClause, null);
		if (count == 0)
		{
			throw new IllegalArgumentException("taskId: " + taskId + " is not found.");
		}
	}
	
	/**
	 * 出力ファイル名を更新します。
	 * 
	 * @param taskId PmsTaskのID
	 * @param filename ファイル名
	 */
	public void updateOutFilename(long taskId, String filename)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		ContentValues cv = new ContentValues();
		cv.put("filename", filename);
		
		// Throws IllegalArgumentException if the task row is missing or has no output indicator,
		// so nothing is written in those cases.
		long outFileId = getOutFileIdByTaskId(taskId);
		String whereClause = "_id=" + outFileId;
				
		// The media_idc row is updated, not pms_task, because the file name belongs to the task's
		// output indicator.
		mOpenHelper.getWritableDatabase().update("media_idc", cv, whereClause, null);
	}
	
	/**
	 * 出力先のディレクトリパスを更新します。
	 * 
	 * @param taskId PmsTaskのID
	 * @param dirpath 出力先のディレクトリパス
	 */
	public void updateOutDirpath(long taskId, String dirpath)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		ContentValues cv = new ContentValues();
		cv.put("dirpath", dirpath);
		
		// Resolves the output indicator row in the same way as updateOutFilename, with the same
		// exceptions.
		long outFileId = getOutFileIdByTaskId(taskId);
		String whereClause = "_id=" + outFileId;
				
		mOpenHelper.getWritableDatabase().update("media_idc", cv, whereClause, null);	
	}
	
	/** pms_taskテーブルから取得するカラム <BR> */
	private static final String[] task_proj = {"_id", "taskType",
		"status", "infile_id", "outfile_id", "processed_size",
		"total_size"}; 

	/**
	 * PmsTaskのリストを返します。
	 * 
	 * このメソッドはbeginTransaction()を呼んだ後で呼び出さなければなりません。
	 * このメソッドではステータス属性と指定したタイプのPmsTaskを検索します。
	 * 検索にヒットした場合はそのリストを返します。何もヒットしなかった場合、空のリスト ( Listオブジェクト ) を返します。
	 * 
	 * @param taskType PmsTaskのタイプ
	 * @param status 条件にするステータス
	 * @return PmsTaskのリスト
	 * @see #beginTransaction()
	 * @see #endTransaction()
	 */
	public List<PmsTask> getPmsTask(int taskType, int status)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		StringBuilder where = new StringBuilder();
		where.append("taskType").append("=").append(taskType);
		where.append(" AND ");
		where.append("status").append("=").append(status);

		Cursor c = null;
		// The readable database is used inside a transaction opened on the writable one; with
		// SQLiteOpenHelper both are normally the same connection, so rows written earlier in this
		// transaction are visible here.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		try
		{
			c = db.query("pms_task", task_proj, where.toString(), null, null, null, null, null);
			// The list is built completely before the finally block closes the cursor, so the
			// returned tasks never depend on it.
			return convert(c);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}
	
	/**
	 * PmsTaskオブジェクトを追加します。
	 * 
	 * このメソッドはbeginTransaction()を呼んだ後で呼び出さなければなりません。
	 * PmsTaskオブジェクトの追加に成功した場合、 PmsTaskオブジェクトの IDプロパティ ( {@link PmsTask#getTaskId() getId()の結果}) に値がセットされます。
	 * 返り値としても設定されますが、同じ値が設定されます。
	 * 
	 * @param task 追加するPmsTaskオブジェクト
	 * @return 追加に成功した場合のPmsTaskオブジェクトのID
	 */
	public long addPmsTask(PmsTask task)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		// Stays -1 when the task has no input indicator; createCv4PmsTask then leaves infile_id
		// out of the row.
		long inId = -1;
		ContentValues cv = createCv4MediaIndicator(task.getInMediaIndicator());
		if (cv != null)
		{
			inId = db.insertOrThrow("media_idc", null, cv);
		}
		long outId = -1;
		cv = createCv4MediaIndicator(task.getOutMediaIndicator());
		if (cv != null)
		{
			outId = db.insertOrThrow("media_idc", null, cv);
		}
		
		cv = createCv4PmsTask(task, inId, outId);
		long taskId = db.insertOrThrow("pms_task", null, cv);
		// The generated row id is written back into the caller's object as well as returned.
		task.setTaskId(taskId);
		
		return taskId;
	}
	
	/**
	 * データを削除します。
	 * 
	 * このメソッドはbeginTransaction()を呼んだ後で呼び出さなければなりません。
	 *
	 * @param table テーブル名
	 * @param whereClause WHERE句
	 * @param whereArgs WHERE句に従う引数の配列
	 * @return 削除件数
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		// Deleting from pms_task fires the trigger created in createTable, so the matching
		// media_idc rows are removed in the same transaction.
		return mOpenHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}
	
	/**
	 * クエリを発行します。
	 * 
	 * このメソッドはbeginTransaction()を呼んだ後で呼び出さなければなりません。
	 * 
	 * @param table テーブル名
	 * @param columns 対象カラム名
	 * @param selection WHERE句
	 * @param selectionArgs WHERE句に従う引数の配列
	 * @param criteria 並び順 (ORDER BY句。ORDER BY自体は含めない)
	 * @return データベースのクエリのカーソル
	 */
	public Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String criteria)
	{
		if (!mLock.isHeldByCurrentThread())
		{
			throw new IllegalStateException("transaction is not begun.");
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The caller owns the returned cursor and must close it. criteria is passed as the ORDER
		// BY argument, and no GROUP BY, HAVING or LIMIT is applied.
		return db.query(table, columns, selection, selectionArgs, null, null, criteria, null);
	}
	
	private static final String[] outfileId_proj = {"outfile_id"};
	
	/**
	 * Has no lock check of its own; it is only reached from methods that have already checked the
	 * lock.
	 */
	private long getOutFileIdByTaskId(long taskId)
	{
		StringBuilder where = new StringBuilder();
		where.append("_id").append("=").append(taskId);
		
		Cursor c = null;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		try
		{
			c = db.query("pms_task", outfileId_proj, where.toString(), null, null, null, null, null);
			if (c == null || !c.moveToFirst())
			{
				throw new IllegalArgumentException("taskId: " + taskId + " is not found.");
			}
			
			final int val = c.getColumnIndex("outfile_id");
			// A NULL outfile_id means the task was added without an output indicator.
			if (c.isNull(val))
			{
				throw new IllegalArgumentException("taskId: " + taskId + " has no output indicator.");
			}
			return c.getLong(val);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}
	
	/**
	 * Returns null for a null indicator, which tells addPmsTask to insert no media_idc row. pmsUri
	 * is only put when a Uri exists, so its column otherwise stays NULL.
	 */
	private ContentValues createCv4MediaIndicator(MediaIndicator indicator)
	{
		if (indicator == null)
		{
			return null;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("fileType", Integer.valueOf(indicator.getFileType()));
		cv.put("afspath", indicator.getAfsPath());
		cv.put("dirpath", indicator.getDirPath());
		cv.put("filename", indicator.getFileName());
		Uri uri = indicator.getPmsUri();
		if (uri != null)
		{
			cv.put("pmsUri", uri.toString());
		}
		return cv;
	}
	
	private ContentValues createCv4PmsTask(PmsTask task, long inId, long outId)
	{
		ContentValues cv = new ContentValues();
		cv.put("taskType", Integer.valueOf(task.getTaskType()));
		cv.put("status", Integer.valueOf(task.getStatus()));
		// Negative values mean "absent", so the column is omitted and stored as NULL. For example,
		// a task with processed -1 and total -1 is stored with both sizes NULL and read back by
		// createPmsTask as 0 and -1.
		if (0 <= inId)
		{
			cv.put("infile_id", Long.valueOf(inId));
		}
		if (0 <= outId)
		{
			cv.put("outfile_id", Long.valueOf(outId));
		}
		long processed = task.getProcessedSize();
		if (0 <= processed)
		{
			cv.put("processed_size", Long.valueOf(processed));
		}
		long total = task.getTotalSize();
		if (0 <= total)
		{
			cv.put("total_size", Long.valueOf(total));
		}
		return cv;
	}
	
	private List<PmsTask> convert(Cursor c)
	{
		List<PmsTask> list = new ArrayList<PmsTask>();
		// An empty result leaves moveToFirst false, so an empty list is returned instead of null.
		if (c.moveToFirst())
		{
			do {
				PmsTask task = createPmsTask(c);
				list.add(task);
			} while (c.moveToNext());
		}
		
		return list;
	}
	
	/**
	 * Expects the cursor on a row that holds every column in task_proj. Each non-null indicator id
	 * costs one more query through getMediaIndicator.
	 */
	private PmsTask createPmsTask(Cursor c)
	{
		int i = c.getColumnIndex("_id");
		long taskId = c.getLong(i);
		
		i = c.getColumnIndex("taskType");
		int taskType = c.getInt(i);

		i = c.getColumnIndex("status");
		int status = c.getInt(i);

		i = c.getColumnIndex("infile_id");
		MediaIndicator inMi = null;
		if (!c.isNull(i))
		{
			long inId = c.getLong(i);
			// Returns null when no media_idc row has this id, so a task can come back without an
			// indicator even though its id column is set.
			inMi = getMediaIndicator(inId);
		}
		i = c.getColumnIndex("outfile_id");
		MediaIndicator outMi = null;
		if (!c.isNull(i))
		{
			long outId = c.getLong(i);
			outMi = getMediaIndicator(outId);
		}
		
		i = c.getColumnIndex("processed_size");
		// A NULL processed_size is read back as 0, while a NULL total_size below becomes -1.
		long processed = 0;
		if (!c.isNull(i))
		{
			processed = c.getLong(i);
		}
		
		i = c.getColumnIndex("total_size");
		long total = -1;
		if (!c.isNull(i))
		{
			total = c.getLong(i);
		}
		
		return new PmsTask(taskId, taskType, status, inMi, outMi, processed, total);
	}

	/** media_idcテーブルから取得するカラム <BR> */
	private static final String[] idc_proj = {"_id", "fileType",
		"afspath", "dirpath", "filename",
		"pmsUri"}; 

	private MediaIndicator getMediaIndicator(long id)
	{
		String where = "_id=" + id;

		Cursor c = null;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		try
		{
			c = db.query("media_idc", idc_proj, where, null, null, null, null, null);
			// Both the null-cursor case and the no-row case are treated as "no indicator" rather
			// than as an error.
			if (c == null)
			{
				return null;
			}

			if (!c.moveToFirst())
			{
				return null;
			}

			return createMediaIndicator(c);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}
	
	private MediaIndicator createMediaIndicator(Cursor c)
	{
		int i = c.getColumnIndex("fileType");
		int fileType = c.getInt(i);
		
		i = c.getColumnIndex("pmsUri");
		String uriStr = c.getString(i);
		Uri uri = null;
		if (uriStr != null)
		{
			uri = Uri.parse(uriStr);
		}
		
		i = c.getColumnIndex("afspath");
		String afsPath = c.getString(i);
		
		i = c.getColumnIndex("filename");
		String fileName = c.getString(i);
		
		i = c.getColumnIndex("dirpath");
		String dirPath = c.getString(i);
		
		// The constructor takes its arguments in the order fileType, uri, afsPath, dirPath,
		// fileName, which differs from the column order of idc_proj.
		return new MediaIndicator(fileType, uri, afsPath, dirPath, fileName);
	}

	static final class PmsTaskDbOpenHelper extends SQLiteOpenHelper
	{

		public PmsTaskDbOpenHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Drops both tables and creates them again; dropping pms_task also removes its trigger
			// in SQLite, and createTable adds it back.
			dropTable(db);
			createTable(db);
		}

		private void dropTable(SQLiteDatabase db)
		{
			db.execSQL("DROP TABLE IF EXISTS pms_task");
			db.execSQL("DROP TABLE IF EXISTS media_idc");
		}
		
		private void createTable(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE pms_task(");
			sb.append("_id");
			sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("taskType").append(" INTEGER NOT NULL, ");
			sb.append("status").append(" INTEGER NOT NULL, ");
			// infile_id is NOT NULL, but outfile_id may be NULL, which getOutFileIdByTaskId and
			// createPmsTask both handle.
			sb.append("infile_id").append(" INTEGER NOT NULL, ");
			sb.append("outfile_id").append(" INTEGER, ");
			sb.append("processed_size").append(" INTEGER, ");
			sb.append("total_size").append(" INTEGER");
			sb.append(");");
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("CREATE TABLE media_idc(");
			sb.append("_id");
			sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("fileType").append(" INTEGER NOT NULL, ");
			sb.append("afspath").append(" TEXT, ");
			sb.append("dirpath").append(" TEXT, ");
			sb.append("pmsUri").append(" TEXT, ");
			sb.append("filename").append(" TEXT");
			sb.append(");");
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			// On every pms_task delete, the media_idc rows named by the deleted row's infile_id
			// and outfile_id are removed as well; a NULL id matches no row.
			sb.append("CREATE TRIGGER IF NOT EXISTS clearnup_media_idc ");
			sb.append("DELETE ON pms_task ");
			sb.append("BEGIN ");
			sb.append("DELETE FROM media_idc");
			sb.append(" WHERE _id").append("= old.infile_id; ");
			sb.append("DELETE FROM media_idc");
			sb.append(" WHERE _id").append("= old.outfile_id; ");
			sb.append("END");
			db.execSQL(sb.toString());
		}
	}

}
