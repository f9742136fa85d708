package com.gv.card.service.features.bulkaddressing;

import com.gv.card.service.behaviour.api.UiMetadataProvider;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.key.KeyUtils;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.bulkaddressing.common.BulkAddresingDictionary;
import com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants;
import com.gv.card.service.features.bulkaddressing.common.BulkAddressingPersistentData;
import com.gv.card.service.features.common.AbstractFeature;
import com.gv.card.service.features.verifier.RegexTool;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;
import com.miranda.icontrol.service.MTChoice;
import com.miranda.icontrol.service.MTChoiceInfo;
import com.miranda.icontrol.service.MTParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Bulk Addressing Lanes Feature: lets the user pick a range of 40GbE ports and 10GbE lanes, and
 * fills each lane's IP, subnet mask and gateway keys from a start address, optionally incrementing
 * one octet per lane. Apply writes the addresses, and Cancel restores the last stored selections.
 */
public class BulkAddressingLanesFeature extends AbstractFeature {
	private static final Logger log = Logger.getLogger(BulkAddressingLanesFeature.class);
	 /** Number of ports for the module */
    private final int ports;

    /** Lanes per port definition */
    private final int lanesPerPort;
    
    /** Redundant rear module definitions */
    private final List<String> redundantRearList;
    
    private final Key rearTypeKey;
    private final Key st2022ModeRedundancyKey;
    private final Key st2022Mode6HDKey;
    
    /*
     *  ====================
     *  Feature Configuration 
     *  ====================
     */
  
    /** Key for the first 40GbE port of the lane range */
    private final Key start40GbEPortKey;

    /** Key for the last 40GbE port of the lane range  */
    private final Key end40GbEPortKey;

    /** Key for the first Lane of the lane range  */
    private final Key start10GbELaneKey;

    /** Key for the last Lane of the lane range */
    private final Key end10GbELaneKey;
    
    /** Array of keys pointing to the lane ip addresses */
    private final Key[] laneIPKey;
    
    /** Array of keys pointing to the lane subnet mask addresses */
    private final Key[] laneSubnetMaskKey;
    
    /** Array of keys pointing to the lane gateway addresses */
    private final Key[] laneGatewayKey;


    /*
     *  ====================
     *  User Interface 
     *  ====================
     */
    /** Key for the number of impacted lanes */
    private final Key impactedLanesKey;
    
    /** Key for the selection for lane IP auto increment */
    private final Key autoLaneIpAddrKey;
    
    /** Key for the auto increment hop for the lane IP */
    private final Key autoLaneHopIpAddrKey;
    
    /** Key for the starting lane IP */
    private final Key startLaneIpAddrKey;
    
    /** Key for the ending lane IP */
    private final Key endLaneIpAddrKey;
    
    /** Key for the selection for lane Subnet Mask auto increment */
    private final Key autoLaneSubnetMaskKey;
    
    /** Key for the auto increment hop for the lane subnet mask */
    private final Key autoLaneHopSubnetMaskKey;
    
    /** Key for the starting lane Subnet Mask */
    private final Key startLaneSubnetMaskKey;
    
    /** Key for the ending lane Subnet Mask */
    private final Key endLaneSubnetMaskKey;
    
    /** Key for the selection for lane Gateway auto increment */
    private final Key autoLaneGatewayKey;
    
    /** Key for the auto increment hop for the lane gateway */
    private final Key autoLaneHopGatewayKey;
    
    /** Key for the starting lane Gateway */
    private final Key startLaneGatewayKey;
    
    /** Key for the ending lane Gateway */
    private final Key endLaneGatewayKey;

    /** Key for the Apply action */
    private final Key applyLanesKey;
    
    /** Key for the Cancel action */
    private final Key cancelLanesKey;
    
	
    
    /** Ranges of ports */
    private MTChoice[] portRangeInfo;
    
    /** Ranges of lanes */
    private MTChoice[] laneRangeInfo;
    
    /** Increment of a specified IP address on specified octet */
    private MTChoice[] autoIncrementIPInfo;
    
    /** Increment of a specified IP address hop */
    private MTChoice[] autoIncrementHopInfo;
    
    /** Action of None */
    private MTChoice[] autoIncrementNoneInfo;
    
    /** Action of an apply button */
    private MTChoice[] applyLanesInfo;
    
	private static final String INVALID_IP="INVALID";

	//Default values
    /** Port start point (default value: 1) */
	private int portStartPoint=1;
	/** Port end point (default value: 12) */
	private int portEndPoint=12;
	/** Lane start point (default value: 1) */
	private int laneStartPoint=1;
	/** Lane end point (default value: 4) */
	private int laneEndPoint=4;
	/** Lane IP start point (default value: 10.0.0.1)  */
	private String startLaneIP="10.0.0.1";
	/** Lane IP end point (default value: 10.0.0.48)  */
	private String endLaneIP="10.0.0.48";
	/** Lane Subnet Mask start point */
	private String startLaneSubnetMask;
	/** Lane Subnet Mask end point */
	private String endLaneSubnetMask; 
	/** Lane Gateway start point */
	private String startLaneGateway;
	/** Lane Gateway end point */
	private String endLaneGateway;
	/** The Dictionary for localization string */
	private final UiMetadataProvider uiMetadataprovider = new  BulkAddresingDictionary();
	/** The number of impacted ports */
	private int impactedPorts;
	/** The number of impacted lanes */
	private int impactedLanes;
	
	/** The stored data in case of cancel*/
	private BulkAddressingPersistentData storedState;
	
	private static final String MODE_CONFIG_ID = "ModeConfigID";

	
	public BulkAddressingLanesFeature(Function<StateObserver, StateHandler> stateHandler,
			int ports, int lanesPerPort, Key[] laneIPKey,
			Key[] laneSubnetMaskKey, Key[] laneGatewayKey,
			Key rearTypeKey, 
			Key st2022ModeRedundancyKey,
			Key st2022Mode6HDKey,
			List<String> redundantRearList) {
		super(stateHandler);
		 this.ports = ports;
		 this.lanesPerPort = lanesPerPort;
		 this.redundantRearList=redundantRearList;
		 this.rearTypeKey=rearTypeKey;
		 this.st2022ModeRedundancyKey=st2022ModeRedundancyKey;
		 this.st2022Mode6HDKey=st2022Mode6HDKey;
		 this.laneIPKey = laneIPKey;
		 this.laneSubnetMaskKey = laneSubnetMaskKey;
		 this.laneGatewayKey = laneGatewayKey;
		 
		 // The port end defaults to the module's port count.
		 portEndPoint= ports;
		 
		 this.start40GbEPortKey = BulkAddressingConstants.BULKADDR_START_40GBE_PORT;
		 this.end40GbEPortKey = BulkAddressingConstants.BULKADDR_END_40GBE_PORT;
		 this.start10GbELaneKey = BulkAddressingConstants.BULKADDR_START_10GBE_LANE;
		 this.end10GbELaneKey = BulkAddressingConstants.BULKADDR_END_10GBE_LANE;
		 this.impactedLanesKey = BulkAddressingConstants.BULKADDR_IMPACTED_LANES;
		 this.autoLaneIpAddrKey = BulkAddressingConstants.BULKADDR_AUTOINC_LANE_IP_ADDR;
		 this.autoLaneHopIpAddrKey = BulkAddressingConstants.BULKADDR_AUTOINC_HOP_LANE_IP_ADDR;
		 this.startLaneIpAddrKey = BulkAddressingConstants.BULKADDR_START_LANE_IP_ADDR;
		 this.endLaneIpAddrKey = BulkAddressingConstants.BULKADDR_END_LANE_IP_ADDR;
		 this.autoLaneSubnetMaskKey = BulkAddressingConstants.BULKADDR_AUTOINC_LANE_SUBNET_MASK;
		 this.autoLaneHopSubnetMaskKey = BulkAddressingConstants.BULKADDR_AUTOINC_HOP_LANE_SUBNET_MASK;
		 this.startLaneSubnetMaskKey = BulkAddressingConstants.BULKADDR_START_LANE_SUBNET_MASK;
		 this.endLaneSubnetMaskKey = BulkAddressingConstants.BULKADDR_END_LANE_SUBNET_MASK;
		 this.autoLaneGatewayKey = BulkAddressingConstants.BULKADDR_AUTOINC_LANE_GATEWAY;
		 this.autoLaneHopGatewayKey = BulkAddressingConstants.BULKADDR_AUTOINC_HOP_LANE_GATEWAY;
		 this.startLaneGatewayKey = BulkAddressingConstants.BULKADDR_START_LANE_GATEWAY;
		 this.endLaneGatewayKey = BulkAddressingConstants.BULKADDR_END_LANE_GATEWAY;
		 this.applyLanesKey = BulkAddressingConstants.BULKADDR_APPLY_LANES;
		 this.cancelLanesKey = BulkAddressingConstants.BULKADDR_CANCEL_LANES;
	}
	@Override
	public String getInfo() {
		return "BulkAddresingLanesFeature";
	}

	@Override
	public void init() {
		// Ownership is requested before any set. createInfos fills the choice arrays that
		// publishParamInfos and publishInitialValues index into. Impacted lanes are computed
		// before the end addresses use them, and storeLaneState runs last so that Cancel returns
		// to the initial selections.
		requestOwnerships();
		createInfos();
		publishParamInfos();
		publishInitialValues();
		requestInterests();
		updateNumberOfImpactedLanes();
		updateLaneStartingPointAddresses();
		updateLaneEndingPointAddresses();
		updateApplyKeyInfo();
		storeLaneState();
	}

	/**
	 * Update/Lock the select in order to apply the multiple lanes ip address
	 */
	private void updateApplyKeyInfo() {
		updateApplyKeyInfo(validateLaneSettings(),applyLanesKey);
	}

	/**
	 * @param isEnabled True if the key should be enabled
	 * @param applyKey apply or cancel key
	 */
	private void updateApplyKeyInfo(boolean isEnabled, Key applyKey) {
		// Both the choice info's active flag and the parameter's enabled flag are set, and the
		// parameter is then republished under the info key.
		MTParameter param = (MTParameter) getStateHandler().get(applyKey.info());
		MTChoiceInfo choiceInfo = (MTChoiceInfo) param.getValue();
		choiceInfo.isActive=isEnabled;
		param.setEnabled(isEnabled);
		RuntimeMessage message = new RuntimeMessage();
		message.addParameter(applyKey.info(), param);
		getStateHandler().set(message);
		if (log.isDebugEnabled()) {
			log.debug("[updateApplyKeyInfo] executed, keyInfo="+applyKey.info()+" isEnabled="+isEnabled);
		}
	}

	/**
	 *  validate if lane config is OK
	 * @return true if the ending lane IP and gateway are valid, otherwise false
	 */
	private boolean validateLaneSettings() {
		// The lane IP and gateway end points gate Apply. INVALID_IP is set by updateEndLaneIp and
		// updateEndLaneGateway on octet overflow or a zero start.
		return !endLaneIP.equals(INVALID_IP) && !INVALID_IP.equals(endLaneGateway);
	}

	
	private void createInfos(){
		//port range		
		portRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(1, this.portEndPoint);
		
		//lane range
		laneRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(1, this.laneEndPoint);
		
		//IP auto increment
		List<String> choices = Arrays.asList(uiMetadataprovider.getValue("None", "None"),uiMetadataprovider.getValue("1st Octet", "1st Octet"), uiMetadataprovider.getValue("2nd Octet", "2nd Octet"), uiMetadataprovider.getValue("3rd Octet", "3rd Octet"), uiMetadataprovider.getValue("4th Octet", "4th Octet"));		
		autoIncrementIPInfo = BulkAddressingUtility.createListChoiceInfo(choices);
		
		//IP auto increment hop
		autoIncrementHopInfo = BulkAddressingUtility.createRangeChoiceInfo(1, 10);
		
		//None increment (for subnet mask and gateway)
		choices = Arrays.asList(uiMetadataprovider.getValue("None", "None"));		
		autoIncrementNoneInfo = BulkAddressingUtility.createListChoiceInfo(choices);
		
		//Apply button
		choices = Arrays.asList(uiMetadataprovider.getValue("Yes", "Yes"));
		applyLanesInfo = BulkAddressingUtility.createListChoiceInfo(choices);
}

	/**
	 * Request ownerships
	 */
	private void requestOwnerships() {
		List<String> paramList = new ArrayList<String>();
		paramList.add(start40GbEPortKey.name());
		paramList.add(end40GbEPortKey.name());
		paramList.add(start10GbELaneKey.name());
		paramList.add(end10GbELaneKey.name());
		paramList.add(impactedLanesKey.name());
		paramList.add(autoLaneIpAddrKey.name());
		paramList.add(startLaneIpAddrKey.name());
		paramList.add(endLaneIpAddrKey.name());
		paramList.add(autoLaneGatewayKey.name());
		paramList.add(startLaneGatewayKey.name());
		paramList.add(endLaneGatewayKey.name());
		paramList.add(autoLaneSubnetMaskKey.name());
		paramList.add(startLaneSubnetMaskKey.name());
		paramList.add(endLaneSubnetMaskKey.name());
		paramList.add(autoLaneHopIpAddrKey.name());
		paramList.add(autoLaneHopGatewayKey.name());
		paramList.add(autoLaneHopSubnetMaskKey.name());
		paramList.add(applyLanesKey.name());
		paramList.add(cancelLanesKey.name());
		
		//Realize the ownership requests
		paramList.forEach(key -> getStateHandler().requestOwnership(Collections.singleton(new UnitOfWork(key)), StateHandler.PushStrategyType.FORCE_SET));
		
		//Realize the infos ownership requests
		List<String> infoList = paramList.stream().map(key -> KeyUtils.getInfoKey(key)).collect(Collectors.toList());
		// Value keys are owned one unit each, while all their info keys are owned together as a
		// single unit.
		getStateHandler().requestOwnership(Collections.singleton(new UnitOfWork("ownedInfos", infoList)), StateHandler.PushStrategyType.FORCE_SET);
	}
	
	/**
	 *  Publish key infos
	 */
	private void publishParamInfos() {		
		RuntimeMessage message = new RuntimeMessage();
		
		MTChoiceInfo choiceInfo = new MTChoiceInfo("40GbE Port");
		choiceInfo.choices = portRangeInfo;
		message.addParameter(this.start40GbEPortKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));

		choiceInfo = new MTChoiceInfo("40GbE Port");
		choiceInfo.choices = portRangeInfo;
		message.addParameter(this.end40GbEPortKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));
		
		choiceInfo = new MTChoiceInfo("10GbE Lane");
		choiceInfo.choices = laneRangeInfo;
		message.addParameter(this.start10GbELaneKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));

		choiceInfo = new MTChoiceInfo("10GbE Lane");
		choiceInfo.choices = laneRangeInfo;
		message.addParameter(this.end10GbELaneKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));

		choiceInfo = new MTChoiceInfo("Lane IP Address");
		choiceInfo.choices = autoIncrementIPInfo;		
		message.addParameter(this.autoLaneIpAddrKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));

		choiceInfo = new MTChoiceInfo("Lane Subnet Mask");
		choiceInfo.choices = autoIncrementNoneInfo;		
		message.addParameter(this.autoLaneSubnetMaskKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));
		
		choiceInfo = new MTChoiceInfo("Lane Gateway");
		// The gateway offers the same octet choices as the lane IP, while the subnet mask only
		// offers "None".
		choiceInfo.choices = autoIncrementIPInfo;		
		message.addParameter(this.autoLaneGatewayKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));
		
		choiceInfo = new MTChoiceInfo("Lane IP Address Hop");
		choiceInfo.choices = autoIncrementHopInfo;		
		message.addParameter(this.autoLaneHopIpAddrKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));

		choiceInfo = new MTChoiceInfo("Lane Subnet Mask Hop");
		choiceInfo.choices = autoIncrementHopInfo;		
		message.addParameter(this.autoLaneHopSubnetMaskKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));
				
		choiceInfo = new MTChoiceInfo("Lane Gateway Hop");
		choiceInfo.choices = autoIncrementHopInfo;		
		message.addParameter(this.autoLaneHopGatewayKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));

		choiceInfo = new MTChoiceInfo("Apply");
		choiceInfo.choices = applyLanesInfo;	
		message.addParameter(this.applyLanesKey.info(), new MTParameter(choiceInfo, 
				22, true, 2));
		getStateHandler().set(message);
	}

	/**
     * Sets the initial values
     */
	private void publishInitialValues() {
		RuntimeMessage message= new RuntimeMessage();
		message.addParameter(this.start40GbEPortKey.name(), this.portRangeInfo[0].label);
		message.addParameter(this.end40GbEPortKey.name(), this.portRangeInfo[this.portRangeInfo.length-1].label);
		message.addParameter(this.start10GbELaneKey.name(), this.laneRangeInfo[0].label);
		message.addParameter(this.end10GbELaneKey.name(), this.laneRangeInfo[this.laneRangeInfo.length-1].label);
		// Index 4 is the "4th Octet" choice, so the lane IP increments the last octet by default,
		// while the subnet mask and gateway start at "None".
		message.addParameter(this.autoLaneIpAddrKey.name(), this.autoIncrementIPInfo[4].label);
		message.addParameter(this.autoLaneSubnetMaskKey.name(), this.autoIncrementNoneInfo[0].label);
		message.addParameter(this.autoLaneGatewayKey.name(), this.autoIncrementNoneInfo[0].label);
		message.addParameter(this.startLaneIpAddrKey.name(), this.startLaneIP);
		message.addParameter(this.endLaneIpAddrKey.name(), this.endLaneIP);
		message.addParameter(this.autoLaneHopIpAddrKey.name(), this.autoIncrementHopInfo[0].label);
		message.addParameter(this.autoLaneHopSubnetMaskKey.name(), this.autoIncrementHopInfo[0].label);
		message.addParameter(this.autoLaneHopGatewayKey.name(), this.autoIncrementHopInfo[0].label);
		
		getStateHandler().set(message);

	}
	
	/**
     * Add some interests
     */
	private void requestInterests() {
		Set<UnitOfWork> interests = new HashSet<UnitOfWork>();
		List<String> keys = Arrays.asList(rearTypeKey.name(),st2022ModeRedundancyKey.name(),st2022Mode6HDKey.name());
		// The three mode keys are grouped under one id, so updated reacts only to that id.
		interests.add(new UnitOfWork(MODE_CONFIG_ID, keys));
		getStateHandler().addInterests(interests);		
	}
	
	@Override
	public void updated(StateChangeEvent event) {
		if (log.isDebugEnabled()){
			log.debug("[updated] " + event.getId() + " " + event.getState().toDetailedString());
		}
		String keyName=event.getId();
		if (MODE_CONFIG_ID.equals(keyName)){
			updateLaneParameters(event);
		}
	}
	
	/**
	 * This rebuilds the port choices when the mode keys change. Normal mode lists all ports, and
	 * 6HD mode lists nine or six.
	 */
	private void updateLaneParameters(StateChangeEvent event) {
		RuntimeMessage state= event.getState();
		List<String> keyNames = state.getParamNames();
		// Missing input leaves the port range and choices unchanged.
		if (redundantRearList == null || keyNames == null){
			log.error("[updateLaneParameters] null input parameters");
			return;
		}
		boolean isReduncdancyMode = state.getBooleanParameter(this.st2022ModeRedundancyKey.name());
		// The 6HD flag counts as false when the event does not carry that key, while the
		// redundancy flag is read unconditionally.
		boolean is6HDMode = get6HDMode(state,keyNames);
		RuntimeMessage message= new RuntimeMessage();
		if (!is6HDMode){
			this.portStartPoint=1;
			this.portEndPoint=ports;
			this.portRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(this.portStartPoint,this.portEndPoint);
			message.addParameter(this.start40GbEPortKey.name(), this.portRangeInfo[0].label);
			// The range starts at 1, so portEndPoint - 1 is the last choice.
			message.addParameter(this.end40GbEPortKey.name(), this.portRangeInfo[this.portEndPoint - 1].label);
		}else if (!isReduncdancyMode){
			this.portStartPoint=1;
			this.portEndPoint=9;
			this.portRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(this.portStartPoint,this.portEndPoint);
			// In 6HD mode without redundancy, nine ports are listed but the fourth to sixth
			// choices are marked inactive. nonActivePort refuses them when they are selected.
			this.portRangeInfo[3].active = false;
			this.portRangeInfo[4].active = false;
			this.portRangeInfo[5].active = false;
			message.addParameter(this.start40GbEPortKey.name(), this.portRangeInfo[0].label);
			message.addParameter(this.end40GbEPortKey.name(), this.portRangeInfo[this.portEndPoint - 1].label);
		}else{
			// In 6HD mode with redundancy, six ports are listed, all active.
			this.portStartPoint=1;
			this.portEndPoint=6;
			this.portRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(this.portStartPoint,this.portEndPoint);
			message.addParameter(this.start40GbEPortKey.name(), this.portRangeInfo[0].label);
			message.addParameter(this.end40GbEPortKey.name(), this.portRangeInfo[this.portEndPoint - 1].label);
		}
		
		MTChoiceInfo startChoiceInfo = new MTChoiceInfo("40GbE Port");
		startChoiceInfo.choices = this.portRangeInfo;
		message.addParameter(this.start40GbEPortKey.info(), new MTParameter(startChoiceInfo, 
				22, true, 2));

		MTChoiceInfo endChoiceInfo = new MTChoiceInfo("40GbE Port");
		endChoiceInfo.choices = this.portRangeInfo;
		message.addParameter(this.end40GbEPortKey.info(), new MTParameter(endChoiceInfo, 
				22, true, 2));
		
		// Order matters here. The stored state is taken for the new port range first, then the
		// start addresses are re-read from the lane at the new start. Impacted lanes are counted
		// before the end addresses, which depend on that count.
		getStateHandler().set(message);
		storeLaneState();
		updateLaneStartingPointAddresses();
		updateNumberOfImpactedLanes();
		updateLaneEndingPointAddresses();
	}
	/** Return 6HD Mode value 
	 * @param state  RuntimeMessage
	 * @param keyNames List of names keys
	 * @return boolean
	 */
	private boolean get6HDMode(RuntimeMessage state, List<String> keyNames) {
		boolean is6HDMode=false;
		if (keyNames.contains(this.st2022Mode6HDKey.name())){
			is6HDMode = state.getBooleanParameter(this.st2022Mode6HDKey.name());
		}
		return is6HDMode;
	}
	
	/** Return Rear Type 
	 * @param state RuntimeMessage
	 * @param keyNames List of names keys
	 * @return boolean
	 */
	@SuppressWarnings("unused")
	private boolean getRearType(RuntimeMessage state, List<String> keyNames) {
		boolean isRedundant=false;
		if (keyNames.contains(this.rearTypeKey.name())){
			String rearType = state.getStringParameter(this.rearTypeKey.name());
			if (redundantRearList.contains(rearType)){
				isRedundant = true;
			}
		}
		return isRedundant;
	}

	/**
     * Check if the port you are trying to modify is not active
     *
     * @param port
     * @param oldPort Old port
     * @param key
     * @return
     */
    private boolean nonActivePort(String port, int oldPort, Key key) {
        for (int i = 0; i < this.portRangeInfo.length; i++) {
            if (!this.portRangeInfo[i].active && this.portRangeInfo[i].label.equals(port)) {
                RuntimeMessage message = new RuntimeMessage();
                message.addParameter(key.name(), String.valueOf(oldPort));
                getStateHandler().set(message);
                return true;
            }
        }
        return false;
    }
    
	@Override
	public void requested(StateChangeEvent event) {
		String id = event.getId();
		RuntimeMessage state = event.getState();	
		if (log.isDebugEnabled()){
			log.debug("[requested] " + id + " " + event.getState().getParameter(id).toString());
		}

		if(id.equals(this.start40GbEPortKey.name())) {
			String port = state.getStringParameter(id);
			// An inactive port is rejected: the key is set back to the previous start, and the
			// method returns before anything is echoed or recomputed.
			if (nonActivePort(port,this.portStartPoint,this.start40GbEPortKey)) return;

			// Raising the start above the end pushes the end up to match. The start addresses are
			// reloaded because they are read from the lanes at the start port and lane.
			this.portStartPoint = Integer.valueOf(state.getStringParameter(id));
			this.portEndPoint = validateEndPoint(this.portStartPoint, this.portEndPoint, this.end40GbEPortKey);
			updateLaneStartingPointAddresses();
		}
		
		if(id.equals(this.end40GbEPortKey.name())) {
			String port = state.getStringParameter(id);
			if (nonActivePort(port,this.portEndPoint,this.end40GbEPortKey)) return;
			this.portEndPoint = Integer.valueOf(state.getStringParameter(id));
			// Lowering the end below the start pulls the start down to match, and the start
			// addresses are then reloaded from the new start port.
			boolean startPulledDown = this.portStartPoint > this.portEndPoint;
			this.portStartPoint = validateStartPoint(this.portStartPoint, this.portEndPoint, this.start40GbEPortKey);
			if (startPulledDown) updateLaneStartingPointAddresses();
		}
		
		if(id.equals(this.start10GbELaneKey.name())) {
			this.laneStartPoint = Integer.valueOf(state.getStringParameter(id));
			this.laneEndPoint = validateEndPoint(this.laneStartPoint, this.laneEndPoint, this.end10GbELaneKey);
			updateLaneStartingPointAddresses();
		}
		
		if(id.equals(this.end10GbELaneKey.name())) {
			this.laneEndPoint = Integer.valueOf(state.getStringParameter(id));
			boolean startPulledDown = this.laneStartPoint > this.laneEndPoint;
			this.laneStartPoint = validateStartPoint(this.laneStartPoint, this.laneEndPoint, this.start10GbELaneKey);
			if (startPulledDown) updateLaneStartingPointAddresses();
		}
		
		if(id.equals(this.startLaneIpAddrKey.name())) {
			// A typed start IP replaces the value read from the lane key until the start port or
			// lane changes again.
			this.startLaneIP = state.getStringParameter(id);
		}
		
		if(id.equals(this.startLaneSubnetMaskKey.name())) {
			this.startLaneSubnetMask= state.getStringParameter(id);
		}
		
		if(id.equals(this.startLaneGatewayKey.name())) {
			this.startLaneGateway = state.getStringParameter(id);
		}
		
		if(id.equals(this.applyLanesKey.name())) {
			doApplyLanes();
		}		
		
		if(id.equals(this.cancelLanesKey.name())) {
			doCancelLane();
		}
		
		// The requested value is echoed back as the current value, after the branches above have
		// run their own sets.
		getStateHandler().set(new RuntimeMessage(id, state.getParameter(id)));
		// Impacted lanes must be recounted before the end addresses, which extend the start by
		// that count.
		updateNumberOfImpactedLanes();
		updateLaneEndingPointAddresses();
		updateApplyKeyInfo();
	}
	
	/**
	 * Restore the stored lane state
	 */
	private void doCancelLane() {
		log.debug("[doCancelLane] applying storedState");
		// storeLaneState runs at the end of init, so after init there is always a stored state to
		// restore.
		if (storedState != null){
			this.portStartPoint = storedState.getRangePortStartPoint();
			this.portEndPoint = storedState.getRangePortEndPoint();
			this.laneStartPoint = storedState.getRangeLaneStartPoint();
			this.laneEndPoint = storedState.getRangeLaneEndPoint();

			RuntimeMessage message= new RuntimeMessage();
			message.addParameter(this.start40GbEPortKey.name(), String.valueOf(this.portStartPoint));
			message.addParameter(this.end40GbEPortKey.name(), String.valueOf(this.portEndPoint));
			message.addParameter(this.start10GbELaneKey.name(), String.valueOf(this.laneStartPoint));
			message.addParameter(this.end10GbELaneKey.name(), String.valueOf(this.laneEndPoint));
			message.addParameter(this.autoLaneIpAddrKey.name(), storedState.getAutoLaneIP());
			message.addParameter(this.autoLaneSubnetMaskKey.name(), storedState.getAutoLaneSubnet());
			message.addParameter(this.autoLaneGatewayKey.name(), storedState.getAutoLaneGateway());
			message.addParameter(this.autoLaneHopIpAddrKey.name(), storedState.getAutoLaneHopIP());
			message.addParameter(this.autoLaneHopSubnetMaskKey.name(), storedState.getAutoLaneHopSubnet());
			message.addParameter(this.autoLaneHopGatewayKey.name(), storedState.getAutoLaneHopGateway());
			
			getStateHandler().set(message);
			// Start addresses are re-read for the restored start port and lane before impacted
			// lanes and end addresses are recomputed from them.
			updateStartLaneIP();
			updateStartLaneSubnetMask();
			updateStartLaneGateway();
			updateNumberOfImpactedLanes();
			updateEndLaneIp();
			updateEndLaneSubnetMask();
			updateEndLaneGateway();
		}
	}
	/**
	 * Do apply lanes (generate lane addresses)
	 */
	private void doApplyLanes() {
		generateLaneAddresses();
		// After Apply, the stored state becomes the applied settings, so Cancel then returns to
		// them.
		storeLaneState();
	}
	
	/** Store the current lane state, in order to allow cancel action
	 */
	private void storeLaneState() {
		// One instance is reused and overwritten on each store.
		if (storedState == null){
			storedState = new BulkAddressingPersistentData();
		}
		storedState.setRangePortStartPoint(this.portStartPoint);
		storedState.setRangePortEndPoint(this.portEndPoint);
		storedState.setRangeLaneStartPoint(this.laneStartPoint);
		storedState.setRangeLaneEndPoint(this.laneEndPoint);
		storedState.setAutoLaneIP(getAutoIncrementRank(this.autoLaneIpAddrKey));
		storedState.setAutoLaneSubnet(getAutoIncrementRank(this.autoLaneSubnetMaskKey));
		storedState.setAutoLaneGateway(getAutoIncrementRank(this.autoLaneGatewayKey));
		storedState.setAutoLaneHopIP(getAutoIncrementHop(this.autoLaneHopIpAddrKey));
		storedState.setAutoLaneHopSubnet(getAutoIncrementHop(this.autoLaneHopSubnetMaskKey));
		storedState.setAutoLaneHopGateway(getAutoIncrementHop(this.autoLaneHopGatewayKey));
		
		
	}

	/** Returns the Integer value of the key
	 * @param hopKey Key to validate
	 * @return Integer auto increment hop value
	 */
	private int getAutoIncrementHop(Key hopKey) {
		// The hop may arrive as a String choice label or as an Integer, and a missing value counts
		// as 1. A label that is not a number makes Integer.valueOf throw.
		Integer hop = 1;
		if (getStateHandler().get(hopKey.name()) instanceof String) {
			hop = Integer.valueOf((String)getStateHandler().get(hopKey.name()));
		}else{
			hop = (Integer)getStateHandler().get(hopKey.name());// integer hop
		}
		if (hop == null){
			hop = 1;
		}
		return hop;
	}
	
	/**
	 * Validate if the end point is greater than the start point
	 * @param start start point
	 * @param end end point
	 * @param endKey Key of the endpoint 
	 * @return start point if is greater, otherwise the end point
	 */
	private int validateEndPoint(int start, int end, Key endKey) {
		// For example, start 5 and end 3 sets the end key to 5 and returns 5.
		if(start > end) {
			RuntimeMessage message= new RuntimeMessage();
			message.addParameter(endKey.name(), String.valueOf(start));
			getStateHandler().set(message);
			return start;
		}
		return end;
	}
	
	/**
	 * Validate if the start point is greater than the end point
	 * @param start start point
	 * @param end end point
	 * @param startKey Key of the start point 
	 * @return end point if the start point is greater than the end point, otherwise the start point
	 */
	private int validateStartPoint(int start, int end, Key startKey) {
		// For example, start 5 and end 3 sets the start key to 3 and returns 3.
		if(start > end) {
			RuntimeMessage message= new RuntimeMessage();
			message.addParameter(startKey.name(), String.valueOf(end));
			getStateHandler().set(message);
			return end;
		}
		return start;
	}
	
	/**
	 * Update the label for number of impacted lanes
	 */
	private void updateNumberOfImpactedLanes() {
		
		// Both ranges are inclusive, so ports 1 to 12 and lanes 1 to 4 give 12 * 4 = 48 lanes.
		impactedPorts = this.portEndPoint - this.portStartPoint + 1;
		impactedLanes = (this.laneEndPoint - this.laneStartPoint + 1) * impactedPorts;
		
		getStateHandler().set(new RuntimeMessage(this.impactedLanesKey.name(), String.valueOf(impactedLanes)));
		
	}
	
	/**
	 * Call update all lane starting point addresses methods 
	 */
	private void updateLaneStartingPointAddresses() { 
		updateStartLaneIP();
		updateStartLaneSubnetMask();
		updateStartLaneGateway();
	}
	/**
	 * Call update all lane ending point addresses methods 
	 */
	private void updateLaneEndingPointAddresses() { 
		updateEndLaneIp();
		updateEndLaneSubnetMask();
		updateEndLaneGateway();
	}
	
	/**
	 * Update the starting point lane IP
	 */
	@SuppressWarnings("unchecked")
	private void updateStartLaneIP() {
		// The starting addresses are read from the lane keys at the start port and lane. Port 2
		// lane 1 with 4 lanes per port reads index 4.
		int keyIndex = getLaneKeyIndex(this.portStartPoint,this.laneStartPoint);
		List<Number> ipAsList = (List<Number>) getStateHandler().get(laneIPKey[keyIndex].name());
		this.startLaneIP  = BulkAddressingUtility.getIPAddressAsString(ipAsList);
		if(log.isDebugEnabled()){
			log.debug("[updateStartLaneIP] " + laneIPKey[keyIndex].name() + " " + startLaneIP);
		}
		getStateHandler().set(new RuntimeMessage(this.startLaneIpAddrKey.name(), this.startLaneIP));
	}
	
	/**
	 * Update the starting point lane subnet mask
	 */
	@SuppressWarnings("unchecked")
	private void updateStartLaneSubnetMask() {
		int keyIndex = getLaneKeyIndex(this.portStartPoint,this.laneStartPoint);
		List<Number> ipAsList = (List<Number>) getStateHandler().get(laneSubnetMaskKey[keyIndex].name());
		this.startLaneSubnetMask  = BulkAddressingUtility.getIPAddressAsString(ipAsList);
		if(log.isDebugEnabled()){
			log.debug("[updateStartLaneSubnetMask] " + laneSubnetMaskKey[keyIndex].name() + " " + startLaneSubnetMask);
		}
		getStateHandler().set(new RuntimeMessage(this.startLaneSubnetMaskKey.name(), this.startLaneSubnetMask));
	}
	
	/**
	 * Update the starting point lane gateway
	 */
	@SuppressWarnings("unchecked")
	private void updateStartLaneGateway() {
		int keyIndex = getLaneKeyIndex(this.portStartPoint,this.laneStartPoint);
		List<Number> ipAsList = (List<Number>) getStateHandler().get(laneGatewayKey[keyIndex].name());
		this.startLaneGateway  = BulkAddressingUtility.getIPAddressAsString(ipAsList);
		if(log.isDebugEnabled()){
			log.debug("[updateStartLaneGateway] " + laneGatewayKey[keyIndex].name() + " " + startLaneGateway);
		}
		getStateHandler().set(new RuntimeMessage(this.startLaneGatewayKey.name(), this.startLaneGateway));
	}
	
	/**
	 * Generate the lane IP address
	 * @param autoKey 
	 * @param autoHopKey
	 * @param startIP
	 * @param endIP
	 * @return LinkedHashMap<Integer,List<Number>> List of all lane addresses 
	 */
	private LinkedHashMap<Integer,List<Number>> generateLaneIPAddress(Key autoKey,
			Key autoHopKey, String startIP, String endIP) {
		LinkedHashMap<Integer,List<Number>> ipMap = new LinkedHashMap<>();
		List<Number> lst =  BulkAddressingUtility.getIpAddressAsList(startIP);
		int octetIndex = BulkAddressingUtility.getIPOctetRank(getAutoIncrementRank(autoKey));
		int autoIncrementHop = getAutoIncrementHop(autoHopKey);
		Integer octetValue = (octetIndex >= 0) ? lst.get(octetIndex).intValue(): 0;
		
		//We add the ip addresses to the list
		for(int portIdx = this.portStartPoint; portIdx <= this.portEndPoint; portIdx++) {
			for(int laneIdx = this.laneStartPoint; laneIdx <= this.laneEndPoint; laneIdx++) {
				// Lane keys are laid out port after port. Port 3 lane 2 with 4 lanes per port maps
				// to index 9. This must stay in step with getLaneKeyIndex.
				int laneKeyIdx = ((portIdx - 1) * lanesPerPort) + laneIdx - 1;				
				List<Number> newIP = lst.stream().collect(Collectors.toList());				
				//if startIP and endIP are the same there is no auto increment
				if (startIP.equals(endIP)) {
					//check if 0.0.0.0 or reserved value were given as input
					if (isIPZero(startIP)) {
						newIP = BulkAddressingConstants.IP_ZERO;
					}
					else {
						newIP = lst;
					}
				}
				else {
					// Each lane gets the current octet value, and the next lane gets hop more. The
					// end-point checks in updateEndLaneIp and updateEndLaneGateway are what keep
					// this within the octet range.
					newIP.set(octetIndex, octetValue);
					// we increment the octet by the auto increment hop
					octetValue = octetValue + autoIncrementHop;
				}
				ipMap.put(laneKeyIdx, newIP);
			}
		}
		return ipMap;
	}
	
	/**
	 * Generate Lane addresses (IP, SubnetMask and Gateway)
	 */
	private void generateLaneAddresses() {
		RuntimeMessage message= new RuntimeMessage();
		// validateLaneSettings also greys out Apply. It is checked again here because a request
		// for the apply key reaches this method without any check on the button state.
		if(!validateLaneSettings()) {
			log.error("[generateLaneAddresses] not executed because lane IP address or gateway ending Point is invalid");
			return;
		}
		LinkedHashMap<Integer,List<Number>> laneIP = generateLaneIPAddress(this.autoLaneIpAddrKey,this.autoLaneHopIpAddrKey,this.startLaneIP,this.endLaneIP);
		// The subnet mask passes its start value as both start and end, so it never increments.
		// Every lane in range gets the starting mask, or IP_ZERO when that mask matches the zero
		// pattern.
		LinkedHashMap<Integer,List<Number>> subnetMask = generateLaneIPAddress(this.autoLaneSubnetMaskKey,this.autoLaneHopSubnetMaskKey,this.startLaneSubnetMask,this.startLaneSubnetMask);
		LinkedHashMap<Integer,List<Number>> gateway = generateLaneIPAddress(this.autoLaneGatewayKey,this.autoLaneHopGatewayKey,this.startLaneGateway,this.endLaneGateway);

		if (!laneIP.isEmpty()){
			laneIP.forEach((key,ipList)->{
				if(log.isDebugEnabled()){
					log.debug("LANE IP key:"+this.laneIPKey[key].name()+" IP:"+ipList);
				}
				message.addParameter(this.laneIPKey[key].name(), ipList);
			});
		}
		if (!subnetMask.isEmpty()){
			subnetMask.forEach((key,subnetList)->{
				if(log.isDebugEnabled()){
					log.debug("LANE SUBNET MASK key:"+this.laneSubnetMaskKey[key].name()+" IP:"+subnetList);
				}
				message.addParameter(this.laneSubnetMaskKey[key].name(), subnetList);
			});
		}
		if (!gateway.isEmpty()){
			gateway.forEach((key,gatewayList)->{
				if(log.isDebugEnabled()){
					log.debug("LANE GATEWAY key:"+this.laneGatewayKey[key].name()+" IP:"+gatewayList);
				}
				message.addParameter(this.laneGatewayKey[key].name(), gatewayList);
			});
		}

		getStateHandler().set(message);
		
	}
	
	/**
	 * Update the ending point lane IP
	 * Note :If the user selects “None” for auto increment - the ending 
	 * IP address will be the same as the starting IP address.
	 */
	private void updateEndLaneIp() {
		try{
			String autoIncrementRank = getAutoIncrementRank(this.autoLaneIpAddrKey);
			int autoIncrementHop = getAutoIncrementHop(this.autoLaneHopIpAddrKey);
			if (autoIncrementRank.equals("None")){
				// With "None", the end equals the start. A start matching the zero pattern is
				// normalised to IP_ZERO.
				if (isIPZero(this.startLaneIP)){
					this.endLaneIP = BulkAddressingUtility.getIPAddressAsString(BulkAddressingConstants.IP_ZERO);
				}else{
					this.endLaneIP = this.startLaneIP;
				}
				getStateHandler().set(new RuntimeMessage(this.endLaneIpAddrKey.name(),this.endLaneIP));
			}else{
				// Incrementing from a zero address is refused. Marking the end IP invalid greys
				// out Apply.
				if (isIPZero(this.startLaneIP)){
					this.endLaneIP = INVALID_IP;
					getStateHandler().set(new RuntimeMessage(this.endLaneIpAddrKey.name(),"ERR:reserved values"));
				}else{
					List<Number> lst =  BulkAddressingUtility.getIpAddressAsList(this.startLaneIP);
					int octetIndex = BulkAddressingUtility.getIPOctetRank(autoIncrementRank);
					int startingPoint = (Integer) lst.get(octetIndex);
					//octet value of the last impacted lane
					int endingPoint = startingPoint + (impactedLanes - 1) * autoIncrementHop;
					// The first octet may not go past 223, and the other octets not past 255. A
					// larger end marks the end IP invalid, which disables Apply and makes
					// generateLaneAddresses do nothing.
					int overflow = (octetIndex == 0) ? 223 : 255;
					if(endingPoint > overflow) {
						this.endLaneIP = INVALID_IP;
						getStateHandler().set(new RuntimeMessage(this.endLaneIpAddrKey.name(),"ERR:octet overflow"));						
					}else
					{
						lst.set(octetIndex,endingPoint);
						this.endLaneIP  = BulkAddressingUtility.getIPAddressAsString(lst);
						getStateHandler().set(new RuntimeMessage(this.endLaneIpAddrKey.name(),this.endLaneIP));
					}
				}
			}
		}catch(Exception e){
			log.error("[updateEndLaneIp]",e);
		}
	}
	
	/**
	 * Update the ending point lane subnet mask
	 * Note : The end Lane Subnet Mask is always the starting lane subnet mask.
	 */
	private void updateEndLaneSubnetMask() {
		this.endLaneSubnetMask = this.startLaneSubnetMask;
		getStateHandler().set(new RuntimeMessage(this.endLaneSubnetMaskKey.name(), this.endLaneSubnetMask));
	}
	
	/**
	 * Update the ending point lane gateway
	 * Note :If the user selects “None” for auto increment - the ending 
	 * gateway address will be the same as the starting gateway address.
	 */
	private void updateEndLaneGateway() {
		try{
			String autoIncrementRank = getAutoIncrementRank(this.autoLaneGatewayKey);
			int autoIncrementHop = getAutoIncrementHop(this.autoLaneHopGatewayKey);
			String endLaneString = "---";

			if (autoIncrementRank.equals("None")){
				this.endLaneGateway = isIPZero(this.startLaneGateway) ? "0.0.0.0": this.startLaneGateway;
				endLaneString = this.endLaneGateway;
			}else{
				if (isIPZero(this.startLaneGateway)){
					this.endLaneGateway = INVALID_IP;
					endLaneString="ERR:reserved values";
				}else{
					List<Number> lst =  BulkAddressingUtility.getIpAddressAsList(this.startLaneGateway);
					int octetIndex = BulkAddressingUtility.getIPOctetRank(autoIncrementRank);
					int startingPoint = (Integer) lst.get(octetIndex);
					
					int endingPoint = startingPoint + ((impactedLanes - 1) * autoIncrementHop);
					// Unlike the lane IP, the gateway uses 255 as the ceiling for every octet, the
					// first included. A gateway error is shown in the end field and disables Apply.
					if(endingPoint > 255) {
						this.endLaneGateway = INVALID_IP;
						endLaneString="ERR:octet overflow";
					}else
					{
						lst.set(octetIndex,endingPoint);
						this.endLaneGateway  = BulkAddressingUtility.getIPAddressAsString(lst);
						endLaneString = this.endLaneGateway;
					}
				}
			}
			getStateHandler().set(new RuntimeMessage(this.endLaneGatewayKey.name(),endLaneString));
		}catch(Exception e){
			log.error("[updateEndLaneGateway]",e);
		}
	}
	
	/** Return true if ip is 0.0.0.0, otherwise false
	 * @param ip String ip address
	 * @return boolean if is 0.0. values
	 */
	private boolean isIPZero(String ip) {
		// The whole string must match the pattern, and a null address makes matcher throw.
		return RegexTool.IP_ZERO_REGEX_PATTERN.matcher(ip).matches();
	}
	
	/**
     * Gets the selected auto increment rank
     *
     * @param autoIncrementKey
     * @return
     */
    private String getAutoIncrementRank(Key autoIncrementKey) {
        String autoIncrementRank = (String) getStateHandler().get(autoIncrementKey.name());
        // No selection yet is treated as "None", which means no increment.
        if (autoIncrementRank == null) {
        	autoIncrementRank = "None";
        }
        return autoIncrementRank;
    }
    
    /**
     * Get the index of the lane key
     * @param portIdx Port index
     * @param laneIdx Lane start index
     * @return int lane key
     */
    private int getLaneKeyIndex(int portIdx, int laneIdx) {
    	// This uses the same layout as generateLaneIPAddress: port 1 lane 1 is index 0, and port 2
    	// lane 1 is index lanesPerPort. Both arguments count from 1.
    	return (portIdx - 1) * lanesPerPort + laneIdx - 1;
    }

}
