/*
 * Callbacks a host implements to react to a tapped avatar or group, a selected person, a message
 * request, or a check-state change.
 */
package com.renrarix.scjy.ui.adapter;

import com.renrarix.scjy.data.entity.ABGroupEntity;
import com.renrarix.scjy.data.entity.PersonEntity;

public interface OnAbListener
{	
	void onClickAvatar(PersonEntity personEntity);
	
	void onClickGroup(ABGroupEntity abGroupEntity);
	
	void onNotifyCheckStatusChanged();
	
	void onSelectPerson(PersonEntity personEntity);
	
	void onSendMessage(PersonEntity personEntity);
}
