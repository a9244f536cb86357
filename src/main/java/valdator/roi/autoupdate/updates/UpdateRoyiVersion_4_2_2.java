/*
 * Creates an NGFSDB table holding the single name 'mysql'. For every file object with content, it
 * trims the last stored block in that object's content table to the bytes that remain, then
 * compares the summed block lengths with the recorded size. runUpdate only delegates to
 * update4_2_2 on the DatabaseTools connection. Mismatches are printed to standard error and not
 * corrected.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_2_2
	implements UpdateModuleInterface
{
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception 
	{
		Connection conn = dbTools.getConnection();
		update4_2_2( conn );
		System.err.println( "UpdateRoyiVersion_4_2_2 successfull" );
	}
	public static void update4_2_2(Connection conn) throws Exception
	{
		// "Type=InnoDB" is MySQL syntax, and the statement has no existence check, so if the table
		// exists it throws and nothing below runs.
		PreparedStatement pstmt = conn.prepareStatement( "create table NGFSDB (NGFSDBNAME varchar(32) not null,PRIMARY KEY    (NGFSDBNAME)) Type=InnoDB" );
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		pstmt = conn.prepareStatement( "insert into NGFSDB (NGFSDBNAME) values ('mysql')" );
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		
		pstmt = conn.prepareStatement( "select * from fileobject" );
		ResultSet rs = pstmt.executeQuery();
		if( rs != null )
		{
			while( rs.next() )
			{
				long contentSize = rs.getLong( "CONTENTSIZE" );
				long blocksize = rs.getLong( "BLOCKSIZE" );
				// CONTENT holds the document id that keys this file's rows in its content table.
				long docid = rs.getLong( "CONTENT" );
				if( contentSize > 0 )
				{
					// The file's format object names the table that holds its content blocks.
					PreparedStatement pstmtF = conn.prepareStatement( "select * from formatobject where id = ?" );
					pstmtF.setLong( 1, rs.getLong( "FORMATOBJECT" ) );
					ResultSet rsF = pstmtF.executeQuery();
					if( rsF != null )
					{
						if( rsF.next() )
						{
							String tablename = rsF.getString( "TABLENAME" );
							// Index of the last zero-based block. With contentSize 2500 and
							// blocksize 1000: 2500 / 1000 - 1 = 1, remainder 500 bumps it to 2,
							// and size = 2500 - 2000 = 500. With 2000: id 1 and size 1000. A
							// BLOCKSIZE of 0 throws ArithmeticException here and ends the update.
							long id = (contentSize / blocksize)-1;
							if( (contentSize % blocksize) > 0 )
								id++;
							long size = contentSize - (id*blocksize);
							PreparedStatement pstmtC = conn.prepareStatement( "select content from " + tablename + " where docid = ? and id = ?" );
							pstmtC.setLong( 1, docid );
							pstmtC.setLong( 2, id );
							ResultSet rsC = pstmtC.executeQuery();
							if( rsC != null )
							{
								if( rsC.next() )
								{
									byte[] buffer = rsC.getBytes( "CONTENT" );
									// Only oversized blocks are rewritten, with the first size
									// bytes kept; blocks of the expected length or shorter are
									// left alone.
									if( buffer.length > size )
									{
										PreparedStatement pstmtU = conn.prepareStatement( "update " + tablename + " set content=? where docid=? and id =?" );
										
										ByteArrayInputStream stream = new ByteArrayInputStream( buffer, 0, (int)(size) );
										pstmtU.setBinaryStream( 1, stream, (int)size );
										pstmtU.setLong( 2, docid );
										pstmtU.setLong( 3, id );
										pstmtU.execute();
										pstmtU.close();
										pstmtU = null;
										System.err.println( "update " + tablename + " where docid=" + docid + " and id =" + id + " (size = " + size + ", oldSize=" + buffer.length + ")" );
									}
								}
								rsC.close();
								rsC = null;
							}
							pstmtC.close();
							pstmtC = null;
							// Sums the lengths of all blocks for this document to check the total
							// against CONTENTSIZE.
							pstmtC = conn.prepareStatement( "select sum(length(content)) from " + tablename + " where docid=?" );
							pstmtC.setLong( 1, docid );
							ResultSet rsCheck = pstmtC.executeQuery();
							if( rsCheck != null )
							{
								if( rsCheck.next() )
								{
									long storeSize = rsCheck.getLong( 1 );
									// A mismatch is only reported; the loop carries on with the
									// next file.
									if( storeSize != contentSize )
										System.err.println( "StoreSize != contentSize (docid = " + docid + ")" );
								}
								rsCheck.close();
								rsCheck = null;
							}
							pstmtC.close();
							pstmtC = null;
						}
						rsF.close();
						rsF = null;
					}
					pstmtF.close();
					pstmtF = null;
				}
			}
			rs.close();
			rs = null;
		}
		pstmt.close();
		pstmt = null;
	}
}
