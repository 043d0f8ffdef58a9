/*
 * Copies, deletes and writes files and directory trees. copyAllFilesInDirectory checks and
 * prepares the target, then the private copyDirectory walks the source recursively and passes each
 * plain file to copyFile. deleteTree walks a tree the same way to remove it. Problems are either
 * logged through the shared Logger or raised as IOException or IllegalArgumentException.
 */
package com.cg.cgsw.dmp.databaseConsolidation.file;

import com.cg.cgsw.dmp.databaseConsolidation.api.IFile;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.channels.FileChannel;

/**
 * Helps with some utilities for file system operations.
 *
 */
public class FileUtilities implements IFile
{
	
	/**
	 * Children are removed before their parent, and subdirectories are always removed by the
	 * recursive call with true, so only the root is kept when deleteRootDir is false; a missing
	 * path is a no-op and delete results are ignored.
	 */
	@Override
	public void deleteTree(final File path, final boolean deleteRootDir)
	{
		if ( !path.exists() )
		{
			return;
		}

		for ( File file : path.listFiles() )
		{
			if ( file.isDirectory() )
			{
				deleteTree( file, true );
			}
			else
			{
				file.delete();
			}
		}

		if ( deleteRootDir )
		{
			path.delete();
		}
	}

	@Override
	public void copyFile(final File in, File out) throws IOException
	{
		// These checks only log, and the copy is still attempted, so a missing or unreadable
		// source then fails in the FileInputStream constructor with an IOException.
		if ( !in.exists() )
			Logger.getInstance().warn(this, "FileCopy: no such source file: " + in);
		if ( !in.isFile() )
			Logger.getInstance().warn(this, "FileCopy: can't copy directory: " + in);
		if ( !in.canRead() )
			Logger.getInstance().warn(this, "FileCopy: source file is unreadable: " + in);
		// A directory as target means copying into it under the source's own name.
		if ( out.isDirectory() )
			out = new File( out, in.getName() );

		try ( FileInputStream fis = new FileInputStream( in ); FileOutputStream fos = new FileOutputStream( out ); FileChannel inChannel = fis.getChannel(); FileChannel outChannel = fos.getChannel(); )
		{
			// FileOutputStream truncates the target first, and the whole source is copied from
			// position 0; transferTo may move less than asked, so it goes on from where it stopped.
			long position = 0;
			while ( position < inChannel.size() )
				position += inChannel.transferTo( position, inChannel.size() - position, outChannel );
		} 
	}

	@Override
	public void copyAllFilesInDirectory(final String sourceDirectory, final String targetDirectory, final boolean copyRootDirectory) throws IOException, IllegalArgumentException
	{
		File source = new File( sourceDirectory );
		File destination = new File( targetDirectory );

		// The target is created before the checks, so it can exist even when the source turns out
		// not to be a directory.
		if ( !destination.exists() )
		{
			if ( !destination.mkdirs() )
			{
				Logger.getInstance().debug(this, "Destination directory could not be created. File: " + destination.getAbsolutePath() );
			}
		}

		if ( !source.isDirectory() )
		{
			throw new IllegalArgumentException( sourceDirectory + " is no directory" );
		}

		if ( !destination.isDirectory() )
		{
			throw new IllegalArgumentException( targetDirectory + " is no directory" );
		}

		// With the flag set, source "C:\db" and target "C:\bak" copy to "C:\bak\db"; without it
		// the contents of "C:\db" go straight into "C:\bak".
		if ( copyRootDirectory )
		{
			destination = new File( targetDirectory + File.separator + source.getName() );
		}

		copyDirectory( source, destination );
	}

	/**
	 * Each directory is made with mkdir, which works because the level above created its parent; a
	 * plain file given at the top is copied directly.
	 */
	private void copyDirectory(final File sourceDirectory, final File targetDirectory) throws IOException
	{
		if ( sourceDirectory.isDirectory() )
		{
			if ( !targetDirectory.exists() )
			{
				targetDirectory.mkdir();
			}

			String[] children = sourceDirectory.list();

			for ( int i = 0; i < children.length; i++ )
			{
				copyDirectory( new File( sourceDirectory, children[i] ), new File( targetDirectory, children[i] ) );
			}
		}
		else
		{
			copyFile( sourceDirectory, targetDirectory );
		}
	}

	public void writeFile(final String fileName, final String contents)
	{
		// FileWriter replaces any existing file; an IOException is logged and not rethrown.
		try ( Writer output = new BufferedWriter( new FileWriter( new File( fileName ) ) ) )
		{
			output.write( contents );
		}
		catch ( IOException e )
		{
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

}
