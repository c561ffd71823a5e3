/*
 * Persists user-defined stack patterns, each a name plus stack lines, in a per-OU text file
 * through LocalStorageDAO. Each pattern is stored as a UniversalObject whose list value 0 is the
 * name and value 1 the stack lines. Insert, update and delete first look up the name with
 * selectByName. Update and delete then load every raw record, change the matching one in memory
 * and rewrite the whole set with deleteAllInsertNewObjects. The int results are 1 when a change
 * was made and 0 otherwise.
 */
package com.renvalor.ycrash.dao.mypattern;

import com.renvalor.entity.Org;
import com.renvalor.fastthread.entity.FTMyPattern;
import com.renvalor.fastthread.entity.StackPattern;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.dao.LocalStorageDAO;
import com.renvalor.ycrash.entity.UniversalObject;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class performs data write and retrieve operations to local storage. It overrides specific
 * methods of the parent class. By doing so, it allows a consumer of this class to be agnostic about
 * the data storage type. The consumer of this class calls specific methods of this class to store
 * values in the database. This class calls the parent class methods which store data in the local
 * storage.
 */
public class MyPatternLSDAO extends LocalStorageDAO<FTMyPattern> implements MyPatternDAO
{
	/**
	 * Directory segment placed between the OU folder and the file name in initStoragePath.
	 */
	public static final String ENTITY = "entity";

	@Override
	public String getStoragePath(HttpServletRequest request)
	{
		return initStoragePath(request);
	}
	
	@Override
	public List<FTMyPattern> selectAll(HttpServletRequest request)
	{
		return super.selectAll(request);
	}
	
	@Override
	public int insert(String patternName, String stackLines, HttpServletRequest request)
	{
		FTMyPattern myPattern = selectByName(patternName, request);
		// selectByName returns a blank pattern with a null name when nothing matches, so this
		// rejects duplicate names.
		if (myPattern.getName() == null)
		{
			super.insert(new FTMyPattern(patternName, stackLines), request);
			return 1;
		}
		else
			return 0;

	}

	@Override
	public int update(String oldPattern, String patternName, String stackLines, HttpServletRequest request)
	{
		FTMyPattern ftMyPattern = selectByName(oldPattern, request);
		if (ftMyPattern.getName() != null)
		{
			UniversalObject uo = transformToUniversalObject(new FTMyPattern(patternName, stackLines));
			List<UniversalObject> allRecords = selectAllObjects(request);
			Iterator<UniversalObject> iterator = allRecords.iterator();
			while (iterator.hasNext())
			{
				UniversalObject dbUObject = iterator.next();
				// Index 0 holds the name, matching the layout in transformToUniversalObject.
				String pattern = dbUObject.getListValues().get(0);
				if (pattern.equals(oldPattern))
				{
					// Only the first record with the old name is updated, which lets a rename keep
					// the record's position.
					dbUObject.update(uo);
					break;
				}
			}
			// The full list is rewritten, so the edited record replaces the stored set rather than
			// being appended.
			deleteAllInsertNewObjects(allRecords, request);
			return 1;
		}
		return 0;
	}

	@Override
	public FTMyPattern selectByName(String pattern, HttpServletRequest request)
	{
		List<FTMyPattern> selectAll = selectAll(request);
		Iterator<FTMyPattern> iterator = selectAll.iterator();
		// The returned object carries only the name, never the stack lines or user id, so callers
		// use it just as an existence test.
		FTMyPattern selectedMyPattern = new FTMyPattern();
		while (iterator.hasNext())
		{
			FTMyPattern ftMyPattern = iterator.next();
			if (ftMyPattern.getName().equals(pattern))
			{
				selectedMyPattern.setName(pattern);
				return selectedMyPattern;
			}
		}
		return selectedMyPattern;
	}

	@Override
	public int deleteMyPattern(HttpServletRequest request, String pattern)
	{
		// Existence is checked on business objects before the raw records are scanned.
		if (StringUtil.isValid(selectByName(pattern, request).getName())) {
			List<UniversalObject> allRecords = selectAllObjects(request);
			Iterator<UniversalObject> iterator = allRecords.iterator();
			while (iterator.hasNext())
			{
				UniversalObject dbUObject = iterator.next();
				String name = dbUObject.getListValues().get(0);
				if (name.equals(pattern))
				{
					// Removes only the first match; insert's duplicate check keeps names unique.
					iterator.remove();
					break;
				}
			}
			deleteAllInsertNewObjects(allRecords, request);
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public List<StackPattern> stackPatterns(HttpServletRequest request)
	{
		List<StackPattern> stackPatterns = new ArrayList<>();
		List<FTMyPattern> selectAll = selectAll(request);
		Iterator<FTMyPattern> iterator = selectAll.iterator();
		while (iterator.hasNext())
		{
			FTMyPattern ftPattern = iterator.next();
			String name = ftPattern.getName();
			// Stack lines are stored as one string and split into a list here.
			List<String> stackLines = StringUtil.transformToList(ftPattern.getStackLines());
			StackPattern stackPattern = new StackPattern(name, stackLines);
			stackPatterns.add(stackPattern);
		}
		return stackPatterns;
	}

	@Override
	protected UniversalObject transformToUniversalObject(FTMyPattern ftMyPattern)
	{
		UniversalObject uo = new UniversalObject();
		// The index layout here must match the reads in transformToMyPattern and the name lookups
		// in update and delete.
		uo.setId(ftMyPattern.getUserId());
		uo.addListValue(0, ftMyPattern.getName());
		uo.addListValue(1, ftMyPattern.getStackLines());
		return uo;
	}

	@Override
	protected List<FTMyPattern> transformToBusinessObjects(List<UniversalObject> allRecords)
	{
		return transformToMyPatterns(allRecords);
	}

	/**
	 * Store the UniversalObject metadata values into A MyPatterns object
	 * 
	 * @param uos the UniversalObject
	 * @return the MyPatterns
	 */
	public static List<FTMyPattern> transformToMyPatterns(List<UniversalObject> uos)
	{
		// Null or empty input yields null, not an empty list.
		if (uos == null || uos.size() == 0)
		{
			return null;
		}

		List<FTMyPattern> myPatterns = new ArrayList<>();
		for (UniversalObject universalObject : uos)
		{
			myPatterns.add(transformToMyPattern(universalObject));
		}
		return myPatterns;
	}
	
	public static FTMyPattern transformToMyPattern(UniversalObject uo)
	{
		FTMyPattern ftMyPattern = new FTMyPattern();
		// If reading fails midway, the fields set so far are kept and the partly filled object is
		// returned.
		try
		{
			ftMyPattern.setUserId(uo.getId());
			ftMyPattern.setName(uo.getListValue(0));
			ftMyPattern.setStackLines(uo.getListValue(1));
		}
		catch (Exception e)
		{
			// Continue
		}
		return ftMyPattern;
	}

	/**
	 * Initialize the storage path.<br>
	 * 
	 * @return Storage path of the local storage.
	 */
	public static String initStoragePath(HttpServletRequest request)
	{
		StoreMan storeMan = StoreMan.getInstance(request);
		// The session's org takes priority, and the request attribute is used only when the
		// session has none.
		Org org = (Org) request.getSession().getAttribute("org");
		if (org == null)
		{
			org = (Org) request.getAttribute("org");
		}
		// For example, root "/data", separator "/" and OU "ou1" give
		// "/data/ou1/entity/mypattern.txt".
		return  storeMan.rootDir() + storeMan.separator()
				+ storeMan.defaultOU(org) + storeMan.separator()
				+ ENTITY + storeMan.separator() + "mypattern.txt";
	}
}
