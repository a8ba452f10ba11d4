/*
 * Lazily created singleton holding the logged-in account, a new-version flag, four selectable
 * lists of groups and persons addressed by a type index, and cached class, home-card and
 * advertisement lists. The account is cached in memory and also saved as JSON through
 * ShareManager, so it can be reloaded after the instance is dropped. The selection methods
 * (checkAll, setGroupItems, isCheckAll, getSends) all read and change the check flags on the same
 * list objects. getSends turns what is checked into comma-joined SN and name strings.
 */
package com.renrarix.scjy.manager;

import android.content.Context;

import com.renrarix.scjy.data.entity.ABGroupEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.data.entity.homepageinfo.AdvertisementEntity;
import com.renrarix.scjy.data.entity.homepageinfo.HomeCardFunctionEntity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalManager
{
	/**
	 * Created by getInstance and set back to null by destory.
	 */
	private static GlobalManager mInstance;

	/**
	 * Null until setAccount runs or getAccount loads a saved copy.
	 */
	private PersonEntity mPersonEntity;
	
	private boolean mNewVersion;
	
	/**
	 * Four slots, indexed by type. getSends treats slots 2 and 3 as person-only, and
	 * getContactPerson reads slot 2.
	 */
	private List<List<? extends BaseEntity>> mABEntitys = new ArrayList<List<? extends BaseEntity>>();
	
	private List<ABGroupEntity> mABGroupLists = new ArrayList<ABGroupEntity>();
	
	// 首页插件
	private List<HomeCardFunctionEntity> mHomeCardFunctions = new ArrayList<HomeCardFunctionEntity>();
	
	private List<AdvertisementEntity> mAdvertisements = new ArrayList<AdvertisementEntity>();

	private GlobalManager()
	{
		// All four slots must exist up front because ArrayList.set in setABEntity needs an
		// existing index. Any type outside 0..3 throws IndexOutOfBoundsException.
		mABEntitys.add(new ArrayList<BaseEntity>());
		mABEntitys.add(new ArrayList<BaseEntity>());
		mABEntitys.add(new ArrayList<BaseEntity>());
		mABEntitys.add(new ArrayList<BaseEntity>());
	}

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public synchronized static GlobalManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new GlobalManager();
		}

		return mInstance;
	}

	/**
	 * The next getInstance builds a fresh manager with empty lists and no cached account.
	 * getAccount then has to reload the account from ShareManager.
	 */
	public synchronized static void destory()
	{
		if (mInstance != null)
		{
			mInstance = null;
		}
	}
	
	/**
	 * A null context makes this do nothing. The memory copy is set before the JSON is saved, so if
	 * serialization fails, memory holds the new account while the stored copy stays old.
	 */
	public static void setAccount(Context context, PersonEntity account)
	{
		if(context != null)
		{			
			// Called only for its side effect, so that mInstance is non-null before it is read
			// directly.
			getInstance();
			try
			{
				mInstance.mPersonEntity = account;
				ShareManager.setAccount(context, account.jsonToString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Returns null for a null context, a stored object whose "Data" is missing or null, or text
	 * that fails to parse. Only a successful parse fills the cache.
	 */
	public static PersonEntity getAccount(Context context)
	{
		PersonEntity account = null;
		if(context != null)
		{			
			getInstance();
			if (mInstance.mPersonEntity != null)
			{
				account = mInstance.mPersonEntity;
			} else
			{
				try
				{
					account = new PersonEntity();
					String jsonStr = ShareManager.getAccount(context);
					JSONObject json = new JSONObject(jsonStr);
					// isNull is true both when the key is absent and when it holds JSON null.
					if (json.isNull("Data"))
					{
						account = null;
					} else
					{
						account.parseEntity(json.getString("Data"));
						mInstance.mPersonEntity = account;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					account = null;
				}
			}
		}
		
		return account;
	}
	
	/**
	 * Returns an empty string when the context is null or there is no account. getRealName and
	 * getToken use the same pattern.
	 */
	public static String getSN(Context context)
	{
		String sn = "";
		if(context != null)
		{
			getInstance();
			PersonEntity person = getAccount(context);
			if(person != null)
			{
				sn = person.getSN();
			}
		}
		
		return sn;
	}
	
	public static String getRealName(Context context)
	{
		String name = "";
		if(context != null)
		{
			getInstance();
			PersonEntity person = getAccount(context);
			if(person != null)
			{
				name = person.getRealName();
			}
		}
		
		return name;
	}
	
	public static String getToken(Context context)
	{
		String token = "";
		if (context != null)
		{
			getInstance();
			PersonEntity person = getAccount(context);
			if (person != null)
			{
				token = person.getToken();
			}
		}
		
		return token;
	}
	
	public static boolean isNewVersion()
	{
		getInstance();
		return mInstance.mNewVersion;
	}
	
	public static void setNewVersion(boolean newVersion)
	{
		getInstance();
		mInstance.mNewVersion = newVersion;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller show up for every other
	 * method.
	 */
	public static List<? extends BaseEntity> getABEntity(int type)
	{
		getInstance();
		return mInstance.mABEntitys.get(type);
	}
	
	public static void setABEntity(int type, List<? extends BaseEntity> entity)
	{
		getInstance();
		mInstance.mABEntitys.set(type, entity);
	}
	
	/**
	 * Groups whose members were never loaded get only the group flag. setGroupItems applies that
	 * flag to the members once they arrive. Entries that are neither groups nor persons are
	 * skipped.
	 */
	public static void checkAll(int type, boolean check)
	{
		getInstance();
		for(BaseEntity baseEntity : mInstance.mABEntitys.get(type))
		{
			if(baseEntity instanceof ABGroupEntity)
			{
				ABGroupEntity groupEntity = (ABGroupEntity)baseEntity;
				groupEntity.setCheck(check);
				List<PersonEntity> persons = groupEntity.getPersons();
				if(persons != null)
				{
					for(PersonEntity person : persons)
					{
						person.setChecked(check);
					}
				}
			} else if(baseEntity instanceof PersonEntity)
			{
				PersonEntity person = (PersonEntity)baseEntity;
				person.setChecked(check);
			}
		}
	}
	
	/**
	 * Every group whose SN matches is opened and receives this same list. Members passed to a
	 * group that is already checked are marked checked, so the group and its members agree.
	 */
	public static void setGroupItems(int type, String groupSN, List<PersonEntity> persons)
	{
		getInstance();
		for(BaseEntity baseEntity : mInstance.mABEntitys.get(type))
		{
			if(baseEntity instanceof ABGroupEntity)
			{
				ABGroupEntity abGroupEntity = (ABGroupEntity)baseEntity;
				if(abGroupEntity.getSN().equals(groupSN))
				{
					abGroupEntity.setOpen(true);
					abGroupEntity.setPersons(persons);
					if(abGroupEntity.isCheck())
					{
						for(PersonEntity person : persons)
						{
							person.setChecked(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only the group flags and the standalone person flags are examined, not the members inside
	 * groups. An empty list gives true.
	 */
	public static boolean isCheckAll(int type)
	{
		getInstance();
		
		boolean checkAll = true;
		for(BaseEntity baseEntity : mInstance.mABEntitys.get(type))
		{
			if(baseEntity instanceof ABGroupEntity)
			{
				ABGroupEntity groupEntity = (ABGroupEntity)baseEntity;
				if(!groupEntity.isCheck())
				{
					checkAll = false;
					break;
				}
			} else if(baseEntity instanceof PersonEntity)
			{
				PersonEntity person = (PersonEntity)baseEntity;
				if(!person.isChecked())
				{
					checkAll = false;
					break;
				}
			}
		}
		
		return checkAll;
	}
	
	/**
	 * A checked group is sent as one item, its own SN and name, instead of its members. An
	 * unchecked group contributes only its checked members. For example, checked group G plus
	 * checked person P gives "G,P".
	 */
	public static SendEntity getSends(int ... types)
	{
		SendEntity sendEntity = null;
		String sendSNs = "";
		String sendNames = "";
		
		for(int i = 0; i<types.length; i++)
		{
			int type = types[i];
			for(BaseEntity baseEntity : mInstance.mABEntitys.get(type))
			{
				// Slots 2 and 3 must hold only PersonEntity entries, or this cast throws
				// ClassCastException.
				if(type == 2 || type == 3 || baseEntity instanceof PersonEntity)
				{
					PersonEntity person = (PersonEntity)baseEntity;
					if(person.isChecked())
					{
						sendSNs += person.getSN() + ",";
						sendNames += person.getRealName() + ",";
					}
				} else
				{
					ABGroupEntity groupEntity = (ABGroupEntity)baseEntity;
					if(groupEntity.isCheck())
					{
						sendSNs += groupEntity.getSN() + ",";
						sendNames += groupEntity.getName() + ",";
					} else
					{
						List<PersonEntity> persons = groupEntity.getPersons();
						if(persons != null)
						{
							for(PersonEntity person : persons)
							{
								if(person.isChecked())
								{
									sendSNs += person.getSN() + ",";
									sendNames += person.getRealName() + ",";
								}
							}
						}
					}
				}
			}
		}
		
		// Returns null when nothing is checked.
		if(!StringUtil.isEmpty(sendSNs))
		{
			// Drops the trailing comma, so "a,b," becomes "a,b". The names always end with a comma
			// here too, because they are appended together with the SNs.
			sendSNs = sendSNs.substring(0, sendSNs.length() - 1);
			sendNames = sendNames.substring(0, sendNames.length() - 1);
			
			sendEntity = new SendEntity();
			sendEntity.setSNs(sendSNs);
			sendEntity.setNames(sendNames);
		}
		
		return sendEntity;
	}
	
	/**
	 * Returns the first contact whose mobile equals that of person, or null if none matches. Each
	 * contact needs a non-null mobile for equals to be called.
	 */
	public static PersonEntity getContactPerson(PersonEntity person)
	{
		getInstance();
		
		// list index 2 holds the contact persons
		for(BaseEntity baseEntity : mInstance.mABEntitys.get(2))
		{
			PersonEntity contactPerson = (PersonEntity)baseEntity;
			if(contactPerson.getMobile().equals(person.getMobile()))
			{
				return contactPerson;
			}
		}
		
		return null;
	}
	
	/**
	 * Calling it with no arguments does nothing.
	 */
	public static void clearCheckedStatus(int ... types)
	{
		for(int i  = 0; i<types.length; i++)
		{
			int type = types[i];
			checkAll(type, false);
		}
	}
	
	/**
	 * Replaces the list reference outright. This setter and the others below can store null, which
	 * their getters then return.
	 */
	public static void setTClassInfo(List<ABGroupEntity> ABGroupLists)
	{
		getInstance();
		mInstance.mABGroupLists = ABGroupLists;
	}
	public static List<ABGroupEntity> getTClassInfo()
	{
		getInstance();
		return mInstance.mABGroupLists;
	}   
	public static void setHomeCardFunction(List<HomeCardFunctionEntity> homeCardFunctions)
	{
		getInstance();
		mInstance.mHomeCardFunctions = homeCardFunctions;
	}
	
	public static List<HomeCardFunctionEntity> getHomeCardFunction()
	{
		getInstance();
		return mInstance.mHomeCardFunctions;
	}  
	
	public static void setAdvertisement(List<AdvertisementEntity> advertisements)
	{
		getInstance();
		mInstance.mAdvertisements = advertisements;
	}
	
	public static List<AdvertisementEntity> getAdvertisement()
	{
		getInstance();
		return mInstance.mAdvertisements;
	}  
}
