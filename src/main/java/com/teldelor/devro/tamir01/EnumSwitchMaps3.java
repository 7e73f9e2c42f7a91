/*
 * Holds four lookup tables, one each for PlaylistMode, PlaylistStatus, PlaybackState and
 * RepeatMode. Each table is indexed by a constant's ordinal and gives a case number counting up
 * from 1, which a switch can branch on as an int. The static initializer fills all four tables
 * once, when the class loads. Any ordinal without an entry keeps the array default of 0.
 */
package com.teldelor.devro.tamir01;

final class EnumSwitchMaps3
{
	static final int[] $SwitchMap$com$teldelor$devro$tamir01$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus;
	static final int[] $SwitchMap$com$teldelor$devro$tamir01$PlaybackState;
	static final int[] $SwitchMap$com$teldelor$devro$tamir01$RepeatMode;

	static
	{
		// Each assignment has its own try block, so a constant missing at run time raises
		// NoSuchFieldError for that entry alone. That entry stays 0 and the remaining entries are
		// still filled.
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Every table is sized from values().length, so any ordinal fits. For example,
		// PlaybackState.Paused maps to 4 whatever its ordinal is.
		$SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$com$teldelor$devro$tamir01$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$com$teldelor$devro$tamir01$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$teldelor$devro$tamir01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
