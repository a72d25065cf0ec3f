/*
 * Runnable base whose int id ThreadPoolManager.submit assigns after queuing.
 */
package util.threads;

/**
 * ThreadPoolに登録するTaskのBaseクラス
 */
public abstract class IdTask implements Runnable {

	public int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
