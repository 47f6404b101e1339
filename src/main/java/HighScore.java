/*
 * Keeps one top score and its name in the record store "BRICKS". loadScore reads the first record
 * as an int then a UTF string into topScore and playerName, and copies the score into score.
 * saveScore writes the same layout, replacing the first record or adding one if the store is
 * empty. Both must keep the same field order. Errors are printed and swallowed, so the statics
 * keep their old values when loading fails.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScore {
	public static final String RECORD_STORE_NAME = "BRICKS";
	public static int score = 0;
	public static int topScore = 0;
	public static String playerName = "";

	static public void loadScore()
	{
		try {
			// true creates the store on first run, so an empty store simply loads nothing.
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			try {
				if (rs.getNumRecords() > 0)
				{
					byte[] data;
					RecordEnumeration re =
							rs.enumerateRecords(null, null, true);
					// Only the first record is read; saveScore never adds a second one.
					data = re.nextRecord();
					ByteArrayInputStream bis =
						new ByteArrayInputStream(data);
					try {
						DataInputStream dis = new DataInputStream(bis);
						try {
							topScore = dis.readInt();					
							playerName = dis.readUTF();				
							score = topScore;
						} 
						finally
						{ if (dis != null) dis.close();}				
					} finally
					{ if (bis != null) bis.close();}
				}
			} finally
			{ rs.closeRecordStore(); }
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}
	
	static public void saveScore(int score, String playerName)
	{
		byte[] data = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try
				{
					DataOutputStream dos = new DataOutputStream(bos);
					try
					{
						dos.writeInt(score);
						dos.writeUTF(playerName);
						data = bos.toByteArray();
					} finally
					{ if (dos != null) dos.close(); }
				} finally
				{ if (bos != null) bos.close(); }
				
				RecordEnumeration re = 
						rs.enumerateRecords(null, null, false);
						
				// Overwrites the existing record, so the store keeps at most one entry.
				if (re.hasNextElement())
				{
					int recordId = re.nextRecordId();
					rs.setRecord(recordId, data, 0, data.length);
				} else
				{
					rs.addRecord(data, 0, data.length);
				}
			} finally
			{ rs.closeRecordStore(); }
		} catch (Exception e)
		{ e.printStackTrace(); }
	}
}
