/*
 * Stores a level's saved progress: a snapshot byte array, the level, the side played, and the time
 * spent, which is kept as a set of time spans.
 */
package app.game;

import java.util.HashSet;

public class LevelRecord {
	
	public static class TimeSpan{
		public long startMillis = System.currentTimeMillis();
		public long endMillis = 0;
	}
	
	public HashSet<TimeSpan> spans = new HashSet<TimeSpan>();
	public long totalTime;
	public byte[] snapshot;
	public int level;
	public int playAs;
	
	/**
	 * Keeps the span, still open, so that getTotalTime counts it once it has ended.
	 */
	public void addSpan(TimeSpan span){
		spans.add(span);
	}
	
	public byte[] getSnapshot() {
		return snapshot;
	}
	
	public int getLevel() {
		return level;
	}	
	
	public int getPlayAs() {
		return playAs;
	}
	
	public long getTotalTime() {
		if(totalTime == 0){
			for(TimeSpan span : spans)
			{
				// Spans are summed only while totalTime is 0, and the sum is then cached. For
				// example, spans 1000→4000 and 5000→6000 give 4000, and spans added after that are
				// not counted.
				totalTime += span.endMillis - span.startMillis;
			}
		}
		return totalTime;
	}
	
	public void setSnapshot(byte[] snapshot) {
		this.snapshot = snapshot;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setPlayAs(int playAs) {
		this.playAs = playAs;
	}
	
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
}
