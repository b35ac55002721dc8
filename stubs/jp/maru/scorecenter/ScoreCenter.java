// Stand-in for the ScoreCenter ranking SDK, which no registry here serves: scores are kept in
// memory per board, and show() writes a board's scores to the log in place of the ranking screen.
package jp.maru.scorecenter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreCenter {
	private static final ScoreCenter instance = new ScoreCenter();
	private final Map<String, List<String>> boards = new HashMap<String, List<String>>();

	public static ScoreCenter getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void setKeepViewCacheEnable(boolean enable) {
	}

	public synchronized void postScore(String board, String score) {
		List<String> scores = boards.get(board);
		if (scores == null) {
			scores = new ArrayList<String>();
			boards.put(board, scores);
		}
		scores.add(score);
	}

	public synchronized void show(String board) {
		List<String> scores = boards.get(board);
		Log.i("ScoreCenter", board + ": " + (scores == null ? "[]" : scores.toString()));
	}
}
