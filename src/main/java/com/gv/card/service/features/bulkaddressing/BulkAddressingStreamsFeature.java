/*
 * Drives a bulk-addressing panel for a range of media streams. The user picks start and end
 * streams, a start IP and port (plus an IGMPv3 source for RX), and auto-increment modes; Apply
 * then writes a value per stream into the key arrays of the chosen stream type. The constructor
 * chooses RX or TX from whether all three IGMPv3 arrays are supplied. init takes ownership and
 * publishes choices and initial values. requested handles each user write and then recomputes the
 * stream count, the end addresses and whether Apply is enabled. updated reacts to rear-type,
 * redundancy and card-mode changes. Stream ids become array indices through a per-network-path
 * offset, and storedState keeps a snapshot that Cancel restores.
 */
package com.gv.card.service.features.bulkaddressing;

import static com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants.*;

import com.gv.card.service.behaviour.api.UiMetadataProvider;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.key.KeyUtils;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.bulkaddressing.common.BulkAddresingDictionary;
import com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants;
import com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants.CardMode;
import com.gv.card.service.features.bulkaddressing.common.BulkAddressingPersistentData;
import com.gv.card.service.features.common.AbstractFeature;
import com.gv.card.service.features.verifier.RegexTool;
import com.gv.card.service.features.verifier.ValidatorTool;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateHandler.PushStrategyType;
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
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Keeps the current selection in fields that mirror published parameters; every user edit arrives
 * through requested and every recomputation is pushed back through the state handler.
 */
public class BulkAddressingStreamsFeature extends AbstractFeature {
	
    private static final Logger log = Logger.getLogger(BulkAddressingStreamsFeature.class);

    /**
     * Rear-type strings that count as redundant in getRearType; if this is null, updateNetworkPath
     * only logs an error and leaves the path and range unchanged.
     */
    private final List<String> redundantRearList;

    /**
     * These three keys are watched as one unit under MODE_CONFIG_ID, registered in
     * requestInterests.
     */
    private final Key rearTypeKey;
    private final Key st2022ModeRedundancyKey;
    private final Key st2022Mode6HDKey;
    
    /**
     * Each of these holds either the RX or the TX variant of a panel key, fixed once in the
     * constructor.
     */
    private final Key startStreamKey;
    private final Key endStreamKey;
    private final Key impactedStreamsKey;
    private final Key networkPathKey;
	
	// Video
	private final Key[] videoStreamIGMPv3Key;
	/**
	 * Per-stream key arrays, indexed by getStreamKeyIndex. With redundancy active, Path A uses the
	 * first half of each array and Path B the second half.
	 */
	private final Key[] videoStreamIpKey;
	private final Key[] videoStreamPortKey;
	
	// Audio
	private final Key[] audioStreamIGMPv3Key;
	private final Key[] audioStreamIpKey;
	private final Key[] audioStreamPortKey;
	
	// Metadata
	private final Key[] metaStreamIGMPv3Key;
	private final Key[] metaStreamIpKey;
	private final Key[] metaStreamPortKey;

	// Set Selection
	private Key[] selectedStreamIGMPv3Key;
	/**
	 * Point at the video, audio or metadata arrays; set to video by initSelectedStreams and
	 * switched by updateSelectedStreams. For TX the IGMPv3 selection is null.
	 */
	private Key[] selectedStreamIpKey;
	private Key[] selectedStreamPortKey;

    /**
     * Null for TX; every use of these three keys is guarded by isRx.
     */
    private final Key autoIGMPv3IPKey;
    private final Key startIGMPv3IPKey;
    private final Key endIGMPv3IPKey;

    private final Key autoStreamIpKey;
    private final Key startStreamIpKey;
    private final Key endStreamIpKey;

    private final Key autoStreamPortKey;
    private final Key startStreamPortKey;
    private final Key endStreamPortKey;
    
    private final Key applyStreamsKey;
    private final Key cancelStreamsKey;

    private final Key impactedStreamTypeKey;

    /**
     * Both stay null until setCardModeKey is called with a key; updateImpactedStreamTypesList
     * reads them.
     */
    private Key cardModeCardKey;
    private Map<String, CardMode> cardModeMap;

    /**
     * Choice lists published as parameter infos. streamRangeInfo and networkPathInfo are rebuilt
     * when redundancy changes, and impactedStreamTypeInfo when the card mode changes.
     */
    private MTChoice[] streamRangeInfo;
    private MTChoice[] autoIncrementIPInfo;
    private MTChoice[] autoIncrementNoneInfo;
    private MTChoice[] autoIncrementPortInfo;
    private MTChoice[] applyStreamsInfo;
    private MTChoice[] networkPathInfo;
    private MTChoice[] impactedStreamTypeInfo;

    /**
     * Returned by calculateEndStreamPort when the end port fails validation; generatePorts and
     * getEndStreamPortMessage test for it.
     */
    private static final int INVALID = -1;
    /**
     * Stored in endIGMPv3IP, endStreamIp or endStreamPort in place of an "ERR..." result, so
     * validateSettings can detect it with one comparison.
     */
    private static final String INVALID_IP = "INVALID";
    private final String DEFAULT_PORT = "1000";
    
    /**
     * Full single-path range. With a start id of 1 and a capacity of 8 it runs from 1 to 8, and
     * the offset of 1 maps stream 1 to index 0.
     */
    private final int STARTING_STREAM_ID_SINGLE_PATH;
    private final int ENDING_STREAM_ID_SINGLE_PATH;
    
    private final int OFFSET_STARTING_STREAM_SINGLE_PATH;
    
    /**
     * Redundant range covers half the capacity: with 1 and 8 it runs from 1 to 4. Path A shares
     * the single-path offset.
     */
    private final int STARTING_STREAM_ID_REDUNDANT_PATH;
    private final int ENDING_STREAM_ID_REDUNDANT_PATH;
    
    private final int OFFSET_STARTING_STREAM_REDUNDANT_PATH_A;
    private final int OFFSET_STARTING_STREAM_REDUNDANT_PATH_B;

    /**
     * Current user range. requested keeps start no greater than end through validateEndPoint and
     * validateStartPoint.
     */
    private int streamIDStartPoint;
    private int streamIdEndPoint;

    /**
     * Start values are typed by the user or reloaded from the start stream's keys; end values hold
     * computed ends or INVALID_IP.
     */
    private String startStreamIP = "0.0.0.0";
    private String endStreamIp = "0.0.0.0";
    private String startStreamPort = DEFAULT_PORT;
    private String endStreamPort = DEFAULT_PORT;
    private String startIGMPv3IP = "0.0.0.0";
    private String endIGMPv3IP = "0.0.0.0";

    /**
     * Every choice label is looked up through this provider before it is published.
     */
    private final UiMetadataProvider uiMetadataprovider = new BulkAddresingDictionary();

    /**
     * Count of streams in the current range, end minus start plus one; used for every end-address
     * calculation.
     */
    private int impactedStreams;

    /**
     * Snapshot restored by Cancel. It is created lazily by whichever store method runs first.
     */
    private BulkAddressingPersistentData storedState;

    /**
     * Compared with the literal labels in getOffsetStartingStream; any other value falls back to
     * the single-path offset.
     */
    private String networkPath = "Single Path";
    
    private boolean isRx;
    
    /**
     * Id of the interest unit for rear type and ST 2022 modes; updated dispatches on it.
     */
    private static final String MODE_CONFIG_ID = "ModeConfigID";

    /**
     * Id of the interest unit for the card-mode key, registered in setCardModeKey.
     */
    private static final String STREAM_FORMAT_UNIT = "streamFormatUnitOfWork";


    /**
     * Derives the single and redundant stream ranges and their index offsets from the start id and
     * capacity, then picks the RX or TX key set. An odd capacity leaves one stream outside the
     * redundant range, because integer division halves it.
     */
    public BulkAddressingStreamsFeature(Function<StateObserver, StateHandler> stateHandler,
	    int startingStreamId,
	    int supportedStreamCapacity,
	    Key[] videoStreamIGMPv3Key, 
	    Key[] videoStreamIpKey,
	    Key[] videoStreamPortKey,
	    Key[] audioStreamIGMPv3Key,
	    Key[] audioStreamIpKey, 
	    Key[] audioStreamPortKey,
	    Key[] metaStreamIGMPv3Key,
	    Key[] metaStreamIpKey,
	    Key[] metaStreamPortKey,
	    Key impactedStreamTypeKey,
	    Key st2022ModeRedundancyKey, 
	    Key st2022Mode6HDKey,
	    Key rearTypeKey,
	    List<String> redundantRearList
    ) {
	super(stateHandler);
	this.redundantRearList = redundantRearList;
	this.rearTypeKey = rearTypeKey;
	this.st2022ModeRedundancyKey = st2022ModeRedundancyKey;
	this.st2022Mode6HDKey = st2022Mode6HDKey;
	this.videoStreamIGMPv3Key = videoStreamIGMPv3Key;
	this.videoStreamIpKey = videoStreamIpKey;
	this.videoStreamPortKey = videoStreamPortKey;
	this.audioStreamIGMPv3Key = audioStreamIGMPv3Key;
	this.audioStreamIpKey = audioStreamIpKey;
	this.audioStreamPortKey = audioStreamPortKey;
	this.metaStreamIGMPv3Key = metaStreamIGMPv3Key;
	this.metaStreamIpKey = metaStreamIpKey;
	this.metaStreamPortKey = metaStreamPortKey;
	this.impactedStreamTypeKey = impactedStreamTypeKey;
	
	STARTING_STREAM_ID_SINGLE_PATH = startingStreamId;	
	// Example: start 1 and capacity 8 give an end of 1 + 8 - 1 = 8.
	ENDING_STREAM_ID_SINGLE_PATH = STARTING_STREAM_ID_SINGLE_PATH + supportedStreamCapacity - 1;
	OFFSET_STARTING_STREAM_SINGLE_PATH = STARTING_STREAM_ID_SINGLE_PATH;
	
	STARTING_STREAM_ID_REDUNDANT_PATH = startingStreamId;	
	// Example: start 1 and capacity 8 give 1 + 4 - 1 = 4.
	ENDING_STREAM_ID_REDUNDANT_PATH = STARTING_STREAM_ID_REDUNDANT_PATH + (supportedStreamCapacity / 2) - 1;
	OFFSET_STARTING_STREAM_REDUNDANT_PATH_A = STARTING_STREAM_ID_REDUNDANT_PATH;
	// Path B's streams are the second half of each key array. With 1 and 8 the offset is -3, so
	// stream 1 maps to index 4 and stream 4 to index 7.
	OFFSET_STARTING_STREAM_REDUNDANT_PATH_B = STARTING_STREAM_ID_REDUNDANT_PATH - (supportedStreamCapacity / 2);
	
	// The selection starts as the whole single-path range, the same span publishInitialValues
	// shows as first and last choice.
	streamIDStartPoint = STARTING_STREAM_ID_SINGLE_PATH;
	streamIdEndPoint = ENDING_STREAM_ID_SINGLE_PATH;
	
	// RX needs all three IGMPv3 arrays; if any one is null the feature runs as TX and skips IGMPv3
	// entirely.
	if(videoStreamIGMPv3Key != null && audioStreamIGMPv3Key != null && metaStreamIGMPv3Key != null) {
		isRx = true;
	} else {
		isRx = false;
	}
	
	startStreamKey = isRx ? BULKADDR_START_RX_STREAM : BULKADDR_START_TX_STREAM;
    endStreamKey = isRx ? BULKADDR_END_RX_STREAM : BULKADDR_END_TX_STREAM;
    impactedStreamsKey = isRx ? BULKADDR_IMPACTED_RX_STREAMS : BULKADDR_IMPACTED_TX_STREAMS;

    // TX has no IGMPv3 keys, so these stay null.
    autoIGMPv3IPKey = isRx ? BULKADDR_AUTOINC_RX_STREAM_IGMPV3_IP_ADDRESS : null;
    startIGMPv3IPKey = isRx ?  BULKADDR_START_RX_STREAM_IGMPV3_IP_ADDRESS : null;
    endIGMPv3IPKey = isRx ? BULKADDR_END_RX_STREAM_IGMPV3_IP_ADDRESS : null;

    autoStreamIpKey = isRx ? BULKADDR_AUTOINC_RX_STREAM_IP_ADDRESS : BULKADDR_AUTOINC_TX_STREAM_IP_ADDRESS;
    startStreamIpKey = isRx ? BULKADDR_START_RX_STREAM_IP_ADDRESS : BULKADDR_START_TX_STREAM_IP_ADDRESS;
    endStreamIpKey = isRx ? BULKADDR_END_RX_STREAM_IP_ADDRESS : BULKADDR_END_TX_STREAM_IP_ADDRESS;

    autoStreamPortKey = isRx ? BULKADDR_AUTOINC_RX_STREAM_PORT : BULKADDR_AUTOINC_TX_STREAM_PORT;
    startStreamPortKey = isRx ? BULKADDR_START_RX_STREAM_PORT : BULKADDR_START_TX_STREAM_PORT;
    endStreamPortKey = isRx ? BULKADDR_END_RX_STREAM_PORT : BULKADDR_END_TX_STREAM_PORT;
    
    networkPathKey = isRx? BULKADDR_NETWORK_RX_PATH : BULKADDR_NETWORK_TX_PATH;
    
    applyStreamsKey = isRx ? BULKADDR_APPLY_RX_STREAMS : BULKADDR_APPLY_TX_STREAMS;
    cancelStreamsKey = isRx ? BULKADDR_CANCEL_RX_STREAMS : BULKADDR_CANCEL_TX_STREAMS;
	
    }
    
	/**
	 * TX form: passes null for the three IGMPv3 arrays, which makes isRx false.
	 */
	public BulkAddressingStreamsFeature(Function<StateObserver, StateHandler> stateHandler, 
			int startingStreamId,
			int supportedStreamCapacity,
			Key[] videoStreamIpKey,
			Key[] videoStreamPortKey,
			Key[] audioStreamIpKey,
			Key[] audioStreamPortKey,
			Key[] metaStreamIpKey,
			Key[] metaStreamPortKey,
			Key impactedStreamTypeKey,
			Key st2022ModeRedundancyKey, 
			Key st2022Mode6HDKey,
		    Key rearTypeKey,
			List<String> redundantRearList) {
		this(stateHandler, 
			startingStreamId,
			supportedStreamCapacity,
			null,
			videoStreamIpKey,
			videoStreamPortKey,
			null,
			audioStreamIpKey,
			audioStreamPortKey,
			null,
			metaStreamIpKey,
			metaStreamPortKey,
			impactedStreamTypeKey,
		    st2022ModeRedundancyKey, 
		    st2022Mode6HDKey,
		    rearTypeKey,
		    redundantRearList);
	}

    public String getInfo() {
	return "BulkAddresingStreamsFeature";
    }

    /**
     * Stores the card-mode key and map. When the key is non-null, it takes ownership of the
     * impacted-stream-type parameter and its info, publishes all three types with Video selected,
     * and subscribes to card-mode changes so updated can narrow the list. A null key stores the
     * nulls and returns before any of this.
     */
    public void setCardModeKey(Key cardModeCardKey, Map<String, CardMode> cardModeMap) {
    	this.cardModeCardKey = cardModeCardKey;
        this.cardModeMap = cardModeMap;

        if(cardModeCardKey == null) {
            return;
        }

        // Create stand alone ownership for the Impacted Streams Parameter.
        getStateHandler().requestOwnership(Collections.singleton(new UnitOfWork(impactedStreamTypeKey.name())), PushStrategyType.FORCE_SET);
        // Builds the info-key name for the one impacted-type key, owned as a separate unit from
        // the value.
        List<String> infoList = Arrays.asList(impactedStreamTypeKey.name()).stream().map(keyName->KeyUtils.getInfoKey(keyName)).collect(Collectors.toList());
        getStateHandler().requestOwnership(Collections.singleton(new UnitOfWork("impactedStreamOwnedInfos",infoList)), PushStrategyType.FORCE_SET);

        impactedStreamTypeInfo = getChoices("Video", "Audio", "Metadata");
        MTChoiceInfo choiceInfo = new MTChoiceInfo("Impacted Streams");
        choiceInfo.choices = impactedStreamTypeInfo;
        RuntimeMessage message = new RuntimeMessage();

        message.addParameter(impactedStreamTypeKey.info(), new MTParameter(choiceInfo, 22, true, 2));
        // Publishes the first choice, the Video label, so the panel starts on the same type that
        // initSelectedStreams selects.
        message.addParameter(impactedStreamTypeKey.name(), impactedStreamTypeInfo[0].label);
        getStateHandler().set(message);

        getStateHandler().addInterests(Collections.singleton(
                new UnitOfWork(STREAM_FORMAT_UNIT, 
                Arrays.asList(cardModeCardKey.name()))));
    }


    /**
     * The order matters. Ownership comes before any set. The choice arrays exist before they are
     * published. The selected arrays are set before start addresses are read from them. Initial
     * auto-increment values are published before calculateEndStreamPort reads them. The stream
     * count is computed before the ends, and the ends before validateSettings decides Apply. The
     * final snapshot lets Cancel work before any Apply.
     */
    public void init() {
		requestOwnerships();
		createInfos();
		publishParamInfos();
		initSelectedStreams();
		publishInitialValues();
		requestInterests();
		updateNumberOfImpactedStreams();
		updateStartingPointAddresses();
		updateEndingPointAddresses();
		updateApplyKeyInfo();
		storeStreamsState();
		storeNetworkPathState();
    }

	/**
	 * Matches the Video choice that setCardModeKey publishes first.
	 */
	private void initSelectedStreams() {
		selectedStreamIGMPv3Key = videoStreamIGMPv3Key;
		selectedStreamIpKey = videoStreamIpKey;
		selectedStreamPortKey = videoStreamPortKey;
	}

    /**
     * Records the current path label so Cancel can restore it.
     */
    private void storeNetworkPathState() {
        if(storedState == null) {
            storedState = new BulkAddressingPersistentData();
        }
        storedState.setNetworkPath(networkPath);
    }

    private void updateApplyKeyInfo() {
		updateApplyKeyInfo(validateSettings(), applyStreamsKey);
    }

	/**
	 * Changes the Apply info that publishParamInfos already published. It reads that parameter
	 * back, flips both its active and enabled flags, and republishes it, so it depends on that
	 * info existing.
	 */
	private void updateApplyKeyInfo(boolean isEnabled, Key applyKey) {
		MTParameter param =  (MTParameter) getStateHandler().get(applyKey.info());
		MTChoiceInfo choiceInfo = (MTChoiceInfo) param.getValue();
		choiceInfo.isActive = isEnabled;
		param.setEnabled(isEnabled);
		RuntimeMessage message = new RuntimeMessage();
		message.addParameter(applyKey.info(), param);
		getStateHandler().set(message);
		if(log.isDebugEnabled()) {
			log.debug("[updateApplyKeyInfo] executed, keyInfo=" + applyKey.info() + " isEnabled="+isEnabled);
		}
	}

	/**
	 * For TX the IGMPv3 end address is ignored. The end port is checked against the same INVALID_IP
	 * sentinel as the IPs.
	 */
	private boolean validateSettings() {
		return (!isRx || !endIGMPv3IP.equals(INVALID_IP))
				&& !endStreamIp.equals(INVALID_IP)
				&& !endStreamPort.equals(INVALID_IP);
	}

	/**
	 * Example: start 1 and capacity 8 give eight stream choices. The network path starts with only
	 * "Single Path" until updateNetworkPath sees redundancy.
	 */
	private void createInfos() {
		int numberOfStreams = (ENDING_STREAM_ID_SINGLE_PATH-STARTING_STREAM_ID_SINGLE_PATH) + 1;
	    streamRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(STARTING_STREAM_ID_SINGLE_PATH, numberOfStreams);
	    autoIncrementIPInfo = getChoices("None", "1st Octet", "2nd Octet", "3rd Octet", "4th Octet");
		autoIncrementPortInfo = getChoices("No", "Yes");
	    autoIncrementNoneInfo = getChoices("None");
	    applyStreamsInfo = getChoices("Yes");
	    networkPathInfo = getChoices("Single Path");
	}

	/**
	 * Each label is looked up through uiMetadataprovider before BulkAddressingUtility turns the
	 * list into choices.
	 */
	private MTChoice[] getChoices(String... values) {
		List<String> choices = new ArrayList<>();

		for(String v : values) {
		    choices.add(uiMetadataprovider.getValue(v, v));
		}

		return BulkAddressingUtility.createListChoiceInfo(choices);
	}

	/**
	 * Owns each panel parameter as its own unit, then all of their info keys as one shared unit.
	 * The IGMPv3 keys are added only for RX. The impacted-type key is owned separately, in
	 * setCardModeKey.
	 */
	private void requestOwnerships() {
		
		List<String> paramList = new ArrayList<>();
		
	    paramList.add(startStreamKey.name());
		paramList.add(endStreamKey.name());
		paramList.add(impactedStreamsKey.name());

		paramList.add(autoStreamIpKey.name());
		paramList.add(startStreamIpKey.name());
		paramList.add(endStreamIpKey.name());

		paramList.add(autoStreamPortKey.name());
		paramList.add(startStreamPortKey.name());
		paramList.add(endStreamPortKey.name());

		if (isRx) {
			paramList.add(autoIGMPv3IPKey.name());
			paramList.add(startIGMPv3IPKey.name());
			paramList.add(endIGMPv3IPKey.name());
		}
		
		paramList.add(applyStreamsKey.name());	
		paramList.add(cancelStreamsKey.name());	
		paramList.add(networkPathKey.name());
		paramList.forEach(keyName -> getStateHandler().requestOwnership(Collections.singleton(new UnitOfWork(keyName)), PushStrategyType.FORCE_SET));
		List<String> infoList = paramList.stream().map(keyName->KeyUtils.getInfoKey(keyName)).collect(Collectors.toList());
		getStateHandler().requestOwnership(Collections.singleton(new UnitOfWork("ownedInfos",infoList)), PushStrategyType.FORCE_SET);
	}

	/**
	 * Publishes choice infos only for the selector parameters; the start and end address and port
	 * parameters receive values in publishInitialValues, not choice infos.
	 */
	private void publishParamInfos() {
	    RuntimeMessage message = new RuntimeMessage();

	    MTChoiceInfo choiceInfo = new MTChoiceInfo("2022-7 Network");
	    choiceInfo.choices = networkPathInfo;
	    message.addParameter(networkPathKey.info(), new MTParameter(choiceInfo, 22, true, 2));

	    choiceInfo = new MTChoiceInfo("Stream");
	    choiceInfo.choices = streamRangeInfo;
	    message.addParameter(startStreamKey.info(), new MTParameter(choiceInfo, 22, true, 2));

	    choiceInfo = new MTChoiceInfo("Stream");
	    choiceInfo.choices = streamRangeInfo;
	    message.addParameter(endStreamKey.info(), new MTParameter(choiceInfo, 22, true, 2));

		if (isRx) {
			choiceInfo = new MTChoiceInfo("IGMPv3 Source (RX)");
			choiceInfo.choices = autoIncrementIPInfo;
			message.addParameter(autoIGMPv3IPKey.info(), new MTParameter(choiceInfo, 22, true, 2));
		}
		
		choiceInfo = new MTChoiceInfo(isRx ? "Source Address (RX)" : "Destination Address (TX)");
	    choiceInfo.choices = autoIncrementIPInfo;
	    message.addParameter(autoStreamIpKey.info(), new MTParameter(choiceInfo, 22, true, 2));

	    choiceInfo = new MTChoiceInfo(isRx ? "Source Port (RX)" : "Destination Port (TX)");
	    choiceInfo.choices = autoIncrementPortInfo;
	    message.addParameter(autoStreamPortKey.info(), new MTParameter(choiceInfo, 22, true, 2));

	    choiceInfo = new MTChoiceInfo("Apply");
	    choiceInfo.choices = applyStreamsInfo;
	    message.addParameter(applyStreamsKey.info(), new MTParameter(choiceInfo, 22, true, 2));
	    
	    getStateHandler().set(message);
	}

    private void publishInitialValues() {
    	RuntimeMessage message = new RuntimeMessage();
    	message.addParameter(networkPathKey.name(), networkPathInfo[0].label);
    	message.addParameter(startStreamKey.name(), streamRangeInfo[0].label);
    	message.addParameter(endStreamKey.name(), streamRangeInfo[streamRangeInfo.length - 1].label);
    	
    	if (isRx) {
    		// Index 4 is the fifth label from createInfos, the 4th-octet choice, so IGMPv3 and
    		// stream IPs start by incrementing the last octet.
    		message.addParameter(autoIGMPv3IPKey.name(), autoIncrementIPInfo[4].label);
    		message.addParameter(startIGMPv3IPKey.name(), startIGMPv3IP);
    		message.addParameter(endIGMPv3IPKey.name(), endIGMPv3IP);
    	}
    	
		message.addParameter(autoStreamIpKey.name(), autoIncrementIPInfo[4].label);
    	message.addParameter(startStreamIpKey.name(), startStreamIP);
		message.addParameter(endStreamIpKey.name(), endStreamIp);

		// The port auto-increment starts from its first choice ("No").
		// calculateEndStreamPort increments only when the value equals "Yes".
		message.addParameter(autoStreamPortKey.name(), autoIncrementPortInfo[0].label);
    	message.addParameter(startStreamPortKey.name(), startStreamPort);
		message.addParameter(endStreamPortKey.name(), endStreamPort);

		getStateHandler().set(message);

    }

	/**
	 * One interest unit covers all three mode keys, so each change event under MODE_CONFIG_ID
	 * carries whichever of them the state handler includes.
	 */
	private void requestInterests() {
		Set<UnitOfWork> interests = new HashSet<>();
		List<String> modeConfigKeys = Arrays.asList(rearTypeKey.name(), st2022ModeRedundancyKey.name(), st2022Mode6HDKey.name());
		interests.add(new UnitOfWork(MODE_CONFIG_ID, modeConfigKeys));
		getStateHandler().addInterests(interests);
	}

	/**
	 * Handles subscribed changes: mode configuration updates the network path and stream range,
	 * and card mode updates the impacted-type list. Any other id is logged and ignored.
	 */
	public void updated(StateChangeEvent event) {
	    if(log.isDebugEnabled()) {
	    	log.debug("[updated] " + event.getId() + " " + event.getState().toDetailedString());
	    }

	    String keyName = event.getId();

	    if (MODE_CONFIG_ID.equals(keyName)) {
	    	updateNetworkPath(event);
		}

	    if (STREAM_FORMAT_UNIT.equals(keyName)) {
	    	updateImpactedStreamTypesList(event);
		}
	}

	/**
	 * Redundancy is active only when the rear type is in redundantRearList and the redundancy flag
	 * is true. A key missing from the event counts as false. The path choices are rebuilt first
	 * because that resets networkPath, which updateStreamRangeInfos then uses to index the start
	 * addresses.
	 */
	private void updateNetworkPath(StateChangeEvent event) {
		RuntimeMessage state = event.getState();
		List<String> keyNames = state.getParamNames();
		if (redundantRearList != null && keyNames != null) {

			boolean isRedundancyRear = getRearType(state, keyNames);

			boolean isRedundancyMode = getRedundancyMode(state, keyNames);

			boolean isRedundancyActive = isRedundancyRear && isRedundancyMode;

			updateNetworkPathInfos(isRedundancyActive);
			updateStreamRangeInfos(isRedundancyActive);
		} else {
			log.error("[updateNetworkPath] null input parameters");
		}
	}


	/**
	 * Republishes the impacted-type choice list for the card mode and refreshes the stream count.
	 * The current type value and the selected arrays are left as they are.
	 */
	private void updateImpactedStreamTypesList(StateChangeEvent event) {
		RuntimeMessage message = new RuntimeMessage();

        RuntimeMessage state = event.getState();
        String cardModeString = state.getStringParameter(cardModeCardKey.name());
        // An unknown or missing mode string yields null and is recovered as video, audio and
        // metadata, so the default branch lists all three types.
        CardMode cardMode = cardModeMap.get(cardModeString);
        if(cardMode == null) {
            log.error("[updateImpactedStreamTypesList] Received card mode other than any of the valid values. The received value is: " + cardModeString + ". Recovering by setting the card mode to audio, video and metadata.");
            cardMode = CardMode.VIDEO_AUDIO_METADATA;
        }

        switch(cardMode) {
        case VIDEO:
            impactedStreamTypeInfo = getChoices("Video");
            break;
        case VIDEO_AUDIO:
            impactedStreamTypeInfo = getChoices("Video", "Audio");
            break;

        default:
            impactedStreamTypeInfo = getChoices("Video", "Audio", "Metadata");
            break;
        }
        
        MTChoiceInfo choiceInfo = new MTChoiceInfo("Impacted Streams");
        choiceInfo.choices = impactedStreamTypeInfo;
        message.addParameter(impactedStreamTypeKey.info(), new MTParameter(choiceInfo, 22, true, 2));
        getStateHandler().set(message);

        updateNumberOfImpactedStreams();
	}

	/**
	 * Rebuilds the stream choices for the active path and resets the selection to that whole
	 * range; for example, redundancy with 1 and 8 gives 1 to 4. It then reloads start addresses
	 * from the new start stream, recounts, recomputes the ends and takes a fresh snapshot.
	 */
	private void updateStreamRangeInfos(boolean isRedundancyActive) {
		RuntimeMessage message = new RuntimeMessage();
		int startingStream = isRedundancyActive ? STARTING_STREAM_ID_REDUNDANT_PATH : STARTING_STREAM_ID_SINGLE_PATH;
		int endingStream = isRedundancyActive ? ENDING_STREAM_ID_REDUNDANT_PATH : ENDING_STREAM_ID_SINGLE_PATH;
		int numberOfStreams = (endingStream-startingStream) + 1;
		streamRangeInfo = BulkAddressingUtility.createRangeChoiceInfo(startingStream, numberOfStreams);
		MTChoiceInfo choiceInfo = new MTChoiceInfo("Stream");
		choiceInfo.choices = streamRangeInfo;
		message.addParameter(startStreamKey.info(), new MTParameter(choiceInfo, 22, true, 2));
		choiceInfo = new MTChoiceInfo("Stream");
		choiceInfo.choices = streamRangeInfo;
		message.addParameter(endStreamKey.info(), new MTParameter(choiceInfo, 22, true, 2));

		// Update Start and End Parameters
		streamIDStartPoint = startingStream;
		streamIdEndPoint = endingStream;
		message.addParameter(startStreamKey.name(), streamRangeInfo[0].label);
		message.addParameter(endStreamKey.name(), streamRangeInfo[streamRangeInfo.length - 1].label);
		getStateHandler().set(message);
		updateStartingPointAddresses();
		updateNumberOfImpactedStreams();
		updateEndingPointAddresses();
		storeStreamsState();
	}

	/**
	 * With redundancy the choices are Path A and Path B; otherwise only Single Path.
	 */
	private void updateNetworkPathInfos(boolean isRedundancyActive) {
		RuntimeMessage message = new RuntimeMessage();
		List<String> choices;
		if(isRedundancyActive) {
			choices = Arrays.asList(uiMetadataprovider.getValue("Path A", "Path A"),
                                             uiMetadataprovider.getValue("Path B", "Path B"));
		} else {
			choices = Arrays.asList(uiMetadataprovider.getValue("Single Path", "Single Path"));
		}
		networkPathInfo = BulkAddressingUtility.createListChoiceInfo(choices);
		MTChoiceInfo choiceInfo = new MTChoiceInfo("2022-7 Network");
		choiceInfo.choices = networkPathInfo;
		message.addParameter(networkPathKey.info(), new MTParameter(choiceInfo, 22, true, 2));
		// The selection always resets to the first choice, Path A or Single Path, and the local
		// networkPath follows it.
		networkPath = networkPathInfo[0].label;
		message.addParameter(networkPathKey.name(), networkPath);
		getStateHandler().set(message);
		storeNetworkPathState();
	}

    /**
     * Each "ERR..." result is still published so the text appears in the UI. The field itself
     * holds INVALID_IP so that Apply stays blocked.
     */
    private void updateEndingPointAddresses() {
        // IGMPv3 is computed first (RX only), then the stream IP, then the port, each from
        // impactedStreams, so the count must be current before this runs.
        RuntimeMessage message = null;

		if(isRx) {
			// The auto-increment mode is read from the state handler, and a null value is treated
			// as "None".
			message = getEndIGMPv3IPMessage(getAutoIncrementRank(autoIGMPv3IPKey), endIGMPv3IPKey.name(), startIGMPv3IP, impactedStreams);

			endIGMPv3IP = message.getStringParameter(endIGMPv3IPKey.name());
			if(endIGMPv3IP != null && endIGMPv3IP.startsWith("ERR")) {
				endIGMPv3IP = INVALID_IP;
			}
			getStateHandler().set(message);
		}

		message = getEndStreamIpMessage(getAutoIncrementRank(autoStreamIpKey), endStreamIpKey.name(), startStreamIP, impactedStreams);
		endStreamIp = message.getStringParameter(endStreamIpKey.name());
		if(endStreamIp != null && endStreamIp.startsWith("ERR")) {
			endStreamIp = INVALID_IP;
		}
		getStateHandler().set(message);


		// The port takes the auto key itself rather than a rank, because calculateEndStreamPort
		// reads the Yes/No value directly.
		message = getEndStreamPortMessage(autoStreamPortKey, endStreamPortKey.name(), startStreamPort, impactedStreams);
		endStreamPort = message.getStringParameter(endStreamPortKey.name());
		if(endStreamPort != null && endStreamPort.startsWith("ERR")) {
			endStreamPort = INVALID_IP;
		}
		getStateHandler().set(message);
    }

	/**
	 * Returns false when the redundancy key is absent from the event.
	 */
	private boolean getRedundancyMode(RuntimeMessage state, List<String> keyNames) {
		boolean isRedundancyOn = false;
		if (keyNames.contains(st2022ModeRedundancyKey.name())) {
			isRedundancyOn = state.getBooleanParameter(st2022ModeRedundancyKey.name());
		}
		return isRedundancyOn;
	}

	@SuppressWarnings("unused")
	private boolean get6HDMode(RuntimeMessage state, List<String> keyNames) {
		boolean is6HDMode = false;
		if (keyNames.contains(st2022Mode6HDKey.name())) {
			is6HDMode = state.getBooleanParameter(st2022Mode6HDKey.name());
		}
		return is6HDMode;
	}

	/**
	 * True only when the event carries the rear-type key and its value is listed in
	 * redundantRearList.
	 */
	private boolean getRearType(RuntimeMessage state, List<String> keyNames) {
		boolean isRedundant = false;
		if (keyNames.contains(rearTypeKey.name())) {
			String rearType = state.getStringParameter(rearTypeKey.name());
			if(redundantRearList.contains(rearType)) {
				isRedundant = true;
			}
		}
		return isRedundant;
	}

    /**
     * Handles one user write. The branches update local copies; the value is then echoed back, and
     * the count, the end addresses and Apply enablement are recomputed for every id, including
     * Apply and Cancel.
     */
    public void requested(StateChangeEvent event) {
        String id = event.getId();
        RuntimeMessage state = event.getState();
        if(log.isDebugEnabled()) {
        	log.debug("[requested] " + id + " " + event.getState().getParameter(id).toString());
        }

        if (id.equals(startStreamKey.name())) {
        	// Parses the chosen stream label as an id. If the new start passes the end,
        	// validateEndPoint moves the end up to it; for example, start 6 with end 4 makes the
        	// end 6.
        	streamIDStartPoint = Integer.valueOf(state.getStringParameter(id));
            streamIdEndPoint = validateEndPoint(streamIDStartPoint, streamIdEndPoint, endStreamKey);
            updateStartingPointAddresses();
        }
 	    
 	    if (id.equals(endStreamKey.name())) {
 	    	streamIdEndPoint = Integer.valueOf(state.getStringParameter(id));
            // If the new end falls below the start, the start is moved down to the end and
            // republished, and the start addresses are reloaded from the new start stream.
            boolean startPulledDown = streamIDStartPoint > streamIdEndPoint;
            streamIDStartPoint = validateStartPoint(streamIDStartPoint, streamIdEndPoint, startStreamKey);
            if (startPulledDown) updateStartingPointAddresses();
        }

 	    // Typed start values are stored as given; they are validated only when
 	    // updateEndingPointAddresses computes the ends.
 	    if (id.equals(startStreamIpKey.name())) {
 	    	startStreamIP = state.getStringParameter(id);
		}
 	    
 	    if(id.equals(startStreamPortKey.name())) { 	    	
 	    	startStreamPort = state.getStringParameter(id);
		}
 	
		if(isRx && id.equals(startIGMPv3IPKey.name())) {
			startIGMPv3IP = state.getStringParameter(id);
		}

		// The path changes the index offset, so start addresses are reloaded from the new path's
		// keys.
		if(id.equals(networkPathKey.name())) {
			networkPath = state.getStringParameter(id);
			updateStartingPointAddresses();
		}

		// Switching type switches the key arrays, so start addresses are reloaded from the new
		// type's start stream.
		if(id.equals(impactedStreamTypeKey.name())) {
			updateSelectedStreams(state.getStringParameter(id));
			updateStartingPointAddresses();
		}
 	    
 	    if (id.equals(applyStreamsKey.name())) {
			doApply();
 	    }
 	    
 	    if (id.equals(cancelStreamsKey.name())) {
 			doCancelStreams();
 	    }
 	    
 		// Echoes the requested value so the panel keeps it; the branches above republish only
 		// derived values.
 		getStateHandler().set(new RuntimeMessage(id, state.getParameter(id)));
        updateNumberOfImpactedStreams();
        updateEndingPointAddresses();
 	    updateApplyKeyInfo();
    }

	/**
	 * An unrecognised type leaves the current selection unchanged. For TX each IGMPv3 assignment
	 * is null.
	 */
	private void updateSelectedStreams(String streamType) {
		switch (streamType) {
			case "Video":
				selectedStreamIGMPv3Key = videoStreamIGMPv3Key;
				selectedStreamIpKey = videoStreamIpKey;
				selectedStreamPortKey = videoStreamPortKey;
				break;
			case "Audio":
				selectedStreamIGMPv3Key = audioStreamIGMPv3Key;
				selectedStreamIpKey = audioStreamIpKey;
				selectedStreamPortKey = audioStreamPortKey;
				break;
			case "Metadata":
				selectedStreamIGMPv3Key = metaStreamIGMPv3Key;
				selectedStreamIpKey = metaStreamIpKey;
				selectedStreamPortKey = metaStreamPortKey;
				break;
			default:
				break;
		}
	}

	/**
	 * Restores the range, path, auto-increment modes and stream type from the snapshot; start
	 * addresses are then reloaded from the start stream's keys rather than from the snapshot. With
	 * no snapshot nothing changes.
	 */
	private void doCancelStreams() {
    	log.debug("[doCancelStreams] applying storedState");

    	if(storedState != null) {
			streamIDStartPoint = storedState.getRangeStreamStartPoint();
            streamIdEndPoint = storedState.getRangeStreamEndPoint();
            networkPath = storedState.getNetworkPath();

            RuntimeMessage message = new RuntimeMessage();
            message.addParameter(networkPathKey.name(), networkPath);
            message.addParameter(startStreamKey.name(), String.valueOf(streamIDStartPoint));
            message.addParameter(endStreamKey.name(), String.valueOf(streamIdEndPoint));
            if(isRx) {
				message.addParameter(autoIGMPv3IPKey.name(), storedState.getAutoStreamIGMPv3());
			}
            message.addParameter(autoStreamIpKey.name(), storedState.getAutoStreamIP());
            message.addParameter(autoStreamPortKey.name(), storedState.getAutoStreamPort());
            message.addParameter(impactedStreamTypeKey.name(),storedState.getImpactedStreamType());
            getStateHandler().set(message);
            // Must come before updateStartingPointAddresses so the start addresses are read from
            // the restored type's arrays.
            updateSelectedStreams(storedState.getImpactedStreamType());
		
    		updateNumberOfImpactedStreams();
    		updateStartingPointAddresses();
    		updateEndingPointAddresses();
    	}
    }

	/**
	 * Writes the addresses, then snapshots, so a later Cancel returns to the applied settings.
	 */
	private void doApply() {
		generateAddresses();
		storeStreamsState();
		storeNetworkPathState();
	}

	/**
	 * Auto-increment modes and stream type are read from the state handler; a missing mode is
	 * stored as "None" and a missing type as "Video".
	 */
	private void storeStreamsState() {
		if(storedState == null) {
		    storedState = new BulkAddressingPersistentData();
		}

		storedState.setRangeStreamStartPoint(streamIDStartPoint);
		storedState.setRangeStreamEndPoint(streamIdEndPoint);

		if(isRx) {
			storedState.setAutoStreamIGMPv3(getAutoIncrementRank(autoIGMPv3IPKey));
		}

		storedState.setAutoStreamIP(getAutoIncrementRank(autoStreamIpKey));
		storedState.setAutoStreamPort(getAutoIncrementRank(autoStreamPortKey));
        storedState.setImpactedStreamType(getImpactedStreamType(impactedStreamTypeKey));
    }

	private void generateAddresses() {
		// validateSettings also enables Apply. It is checked here too, for a request that arrives
		// while Apply is disabled.
		if (!validateSettings()) {
			log.error("[generateAddresses] not executed because Stream address ending Point is invalid");
		} else {
			RuntimeMessage message = new RuntimeMessage();

			// Example: on Path B with start 1 and capacity 8 the offset is -3, so streams 2 to 3
			// cover indices 5 to 6.
			int startKeyIndex = getStreamKeyIndex(streamIDStartPoint, networkPath);
			int endKeyIndex = getStreamKeyIndex(streamIdEndPoint, networkPath);

			// Generate IGMPv3 Addresses - ONLY RX
			if(isRx) {
				generateIgmpAddresses(message, startKeyIndex, endKeyIndex);
			}
			// Generate IP Addresses
			generateIpAddresses(message, startKeyIndex, endKeyIndex);
			// Generate Port Addresses
			generatePortAddresses(message, startKeyIndex, endKeyIndex);

			// All generated keys go out in one message, so the per-stream values are set together.
			getStateHandler().set(message);
		}
	}



	/**
	 * Parses startStreamPort unchecked; getting here needs validateSettings to pass, and that
	 * happens only when the end computed from this start passed validatePort.
	 */
	private void generatePortAddresses(RuntimeMessage message, int startKeyIndex, int endKeyIndex) {
		LinkedHashMap<Integer, Integer> ports = generatePorts(Integer.parseInt(startStreamPort), autoStreamPortKey, startKeyIndex, endKeyIndex);
		if (!ports.isEmpty()) {
			ports.forEach((k,v) -> {
				if (log.isDebugEnabled()) {
					log.debug("Port key:" + selectedStreamPortKey[k].name() + " value:" + v);
				}
				message.addParameter(selectedStreamPortKey[k].name(), v);
			});
		}
	}

	/**
	 * Writes one address per key index between the two indices, inclusive, into the selected IP
	 * array.
	 */
	private void generateIpAddresses(RuntimeMessage message, int startKeyIndex, int endKeyIndex) {
		LinkedHashMap<Integer, List<Number>> ipList = generateIPStreamAddress(autoStreamIpKey, startStreamIP, startKeyIndex, endKeyIndex);
		if (!ipList.isEmpty()) {
			ipList.forEach((key,ip) -> {
				if (log.isDebugEnabled()) { 
					log.debug("IP key:" + selectedStreamIpKey[key].name() + " IP:" + ip); 
				}
				message.addParameter(selectedStreamIpKey[key].name(), ip);
			});
		}
	}

	private void generateIgmpAddresses(RuntimeMessage message, int startKeyIndex, int endKeyIndex) {
		LinkedHashMap<Integer, List<Number>> igmpv3IPList = generateIPStreamAddress(autoIGMPv3IPKey, startIGMPv3IP, startKeyIndex, endKeyIndex);
		if (!igmpv3IPList.isEmpty()) {
			igmpv3IPList.forEach((key, ip) -> {
				if (log.isDebugEnabled()) {
					log.debug("IGMPv3 IP key:" + selectedStreamIGMPv3Key[key].name() + " IP:" + ip);
				}
				message.addParameter(selectedStreamIGMPv3Key[key].name(), ip);
			});
		}
	}

	/**
	 * Returns one IP per key index. With an increment rank, each stream copies the start and puts
	 * a rising value in the chosen octet; for example, an octet starting at 5 gives 5, 6 and 7 for
	 * three streams. With "None", every stream gets the start, or IP_ZERO when the start matches
	 * the zero pattern. Octet overflow is not checked here, because validateSettings already
	 * rejected any end past 255.
	 */
	private LinkedHashMap<Integer, List<Number>> generateIPStreamAddress(Key autoKey, String startIP, int startKeyIndex, int endKeyIndex) {
		List<Number> lst = BulkAddressingUtility.getIpAddressAsList(startIP);
		String autoIncrementRank = getAutoIncrementRank(autoKey);
		int octetIndex = BulkAddressingUtility.getIPOctetRank(autoIncrementRank);
		// A "None" rank gives a negative index here, so the octet is read only for a real rank.
		Integer octetValue = octetIndex >= 0 ? lst.get(octetIndex).intValue() : 0;
		LinkedHashMap<Integer, List<Number>> ipMap = new LinkedHashMap<>();
		for (int streamKeyIdx = startKeyIndex; streamKeyIdx <= endKeyIndex; streamKeyIdx++) {
			// Each stream gets its own copy of the start so setting the octet does not change
			// other entries; the "None" branch below shares the start list instead.
			List<Number> newIP = lst.stream().collect(Collectors.toList());
			if (autoIncrementRank.equals("None")) {
				if (isIPZero(startIP)) {
					newIP = BulkAddressingConstants.IP_ZERO;
				} else {
					newIP = lst;
				}
			} else {
				newIP.set(octetIndex, octetValue);
				octetValue ++;
			}
			ipMap.put(streamKeyIdx, newIP);
		}
		return ipMap;
	}

	/**
	 * Maps each key index to a port. Example: start 5000, three streams and auto-increment "Yes"
	 * give 5000, 5001 and 5002; with "No" the end equals the start, the range is 0 and every index
	 * gets 5000.
	 */
	private LinkedHashMap<Integer, Integer> generatePorts(int startPort, Key autoKey, int startKeyIndex, int endKeyIndex) {
		LinkedHashMap<Integer, Integer> portsMap = new LinkedHashMap<>();
		int totalStreams = (endKeyIndex-startKeyIndex) + 1;
		int endPort = calculateEndStreamPort(autoKey, startPort, totalStreams);
		int portRange = endPort-startPort;
		// An end port of INVALID means the range failed validation, and the map is returned empty.
		if (endPort != INVALID) {
			for (int portKeyIdx = startKeyIndex; portKeyIdx <= endKeyIndex; portKeyIdx++) {
				portsMap.put(portKeyIdx,
						portRange == 0 ? startPort : startPort++);
			}
		}
		return portsMap;
	}

	/**
	 * When the start has passed the end, publishes the start as the new end and returns it;
	 * otherwise returns the end unchanged.
	 */
	private int validateEndPoint(int start, int end, Key endKey) {
		if(start > end) {
			RuntimeMessage message = new RuntimeMessage();
			message.addParameter(endKey.name(), String.valueOf(start));
			getStateHandler().set(message);
			return start;
		}
		return end;
	}

    /**
     * Mirror of validateEndPoint: when the end drops below the start, publishes the end as the new
     * start.
     */
    private int validateStartPoint(int start, int end, Key startKey) {
		if(start > end) {
			RuntimeMessage message = new RuntimeMessage();
			message.addParameter(startKey.name(), String.valueOf(end));
			getStateHandler().set(message);
			return end;
		}
		return start;
	}

    /**
     * Example: streams 3 to 6 give 6 - 3 + 1 = 4.
     */
    private void updateNumberOfImpactedStreams() {
		impactedStreams = streamIdEndPoint - streamIDStartPoint + 1;
		getStateHandler().set(new RuntimeMessage(impactedStreamsKey.name(), String.valueOf(impactedStreams)));
	}

 	/**
 	 * Loads the start fields from the start stream's current keys so the panel shows what that
 	 * stream already holds.
 	 */
 	private void updateStartingPointAddresses() {
		// Update IGMPv3 Start Address Param
 	    if(isRx) {
			updateStartIGMPv3IP();
 	    }

		// Update Stream IP Start Param
		updateStartStreamIp();

		// Update Stream Port Start Param
		updateStartStreamPort();
	}

	/**
	 * If the key has no value yet, nothing is published and startIGMPv3IP keeps its previous
	 * value.
	 */
	private void updateStartIGMPv3IP() {
		int keyIndex = getStreamKeyIndex(streamIDStartPoint, networkPath);
		List<Number> ipAsList = (List<Number>) getStateHandler().get(selectedStreamIGMPv3Key[keyIndex].name()); 
		if(ipAsList != null) {
			startIGMPv3IP = BulkAddressingUtility.getIPAddressAsString(ipAsList);
			if(log.isDebugEnabled()) {
				log.debug("[updateStartIGMPv3IP] "+ selectedStreamIGMPv3Key[keyIndex].name() + " " + startIGMPv3IP);
			}
			getStateHandler().set(new RuntimeMessage(startIGMPv3IPKey.name(), startIGMPv3IP));
		}
	}

	/**
	 * Same pattern as the IGMPv3 start: index the start stream, read its list value, publish it as
	 * text if present.
	 */
	private void updateStartStreamIp() {
       int keyIndex = getStreamKeyIndex(streamIDStartPoint, networkPath);
       List<Number> ipAsList = (List<Number>) getStateHandler().get(selectedStreamIpKey[keyIndex].name());
       if(ipAsList != null) {
    	startStreamIP = BulkAddressingUtility.getIPAddressAsString(ipAsList);
    		if(log.isDebugEnabled()) {
    			log.debug("[updateStartStreamIp] "+ selectedStreamIpKey[keyIndex].name() + " " + startStreamIP);
    		}
    		getStateHandler().set(new RuntimeMessage(startStreamIpKey.name(), startStreamIP));
        }
    }

	/**
	 * Port values are read as Integer; a null value leaves startStreamPort unchanged.
	 */
	private void updateStartStreamPort() {
		int keyIndex = getStreamKeyIndex(streamIDStartPoint, networkPath);
		Integer startPort = (Integer) getStateHandler().get(selectedStreamPortKey[keyIndex].name());
		if(startPort != null) {
			startStreamPort = Integer.toString(startPort);
			if(log.isDebugEnabled()) {
				log.debug("[updateStartStreamPort] "+ selectedStreamPortKey[keyIndex].name() + " " + startStreamPort);	
			}	
		getStateHandler().set(new RuntimeMessage(startStreamPortKey.name(), startStreamPort));
		}
	}
	
	/**
	 * Returns the end port, or "ERR:port overflow" when the start port or the computed port fails
	 * validation.
	 */
	private RuntimeMessage getEndStreamPortMessage(Key autoKey, String endStreamPortKeyName, String startPort, int streams) {
		// validatePort runs first, so parseInt is only reached with a string it accepted.
		int endingPoint = ValidatorTool.validatePort(startPort) ? calculateEndStreamPort(autoKey, Integer.parseInt(startPort), streams) : INVALID;
		if (endingPoint == INVALID) {
			return new RuntimeMessage(endStreamPortKeyName, "ERR:port overflow");
		} else {
			return new RuntimeMessage(endStreamPortKeyName, Integer.toString(endingPoint));
		}
	}

	/**
	 * Auto-increment applies only when the setting equals "Yes". Example: 5000 over 4 streams
	 * gives 5003. Any end that fails validatePort becomes INVALID.
	 */
	private int calculateEndStreamPort(Key autoKey, int startPort, int totalStreams) {
		// Reads the Yes/No setting from the state handler; publishInitialValues sets it to "No"
		// during init.
		String portSetup = (String) getStateHandler().get(autoKey.name());
		boolean allowAutoIncrement = portSetup.equals("Yes");
		int endPort = allowAutoIncrement ? (startPort + totalStreams) - 1 : startPort;
		if (!ValidatorTool.validatePort(Integer.toString(endPort))) {
			endPort = INVALID;
		}
		return endPort;
	}


	/**
	 * Matches the whole string against RegexTool's zero-address pattern.
	 */
	public static boolean isIPZero(String ip) {
        return RegexTool.IP_ZERO_REGEX_PATTERN.matcher(ip).matches();
    }

    /**
     * Returns the end IP, or an "ERR..." text, in a message. It also assigns endStreamIp along the
     * way; updateEndingPointAddresses then overwrites that field from the message. Example: an
     * incremented octet at 250 over 8 streams reaches 257 and gives "ERR:octet overflow". With
     * "None" the end equals the start, or the zero address.
     */
    public RuntimeMessage getEndStreamIpMessage(String autoIncrementRank, String endStreamIpKeyName, String startIp, int streams) {
        if(autoIncrementRank.equals("None")) {
                if(isIPZero(startIp)) {
                    endStreamIp = BulkAddressingUtility.getIPAddressAsString(BulkAddressingConstants.IP_ZERO);
                } else {
                    endStreamIp = startIp;
                }
            if(!ValidatorTool.validateStreamAddressIP(endStreamIp)) {
                return new RuntimeMessage(endStreamIpKeyName, "ERR:invalid range");
            } else {
                return new RuntimeMessage(endStreamIpKeyName, endStreamIp);
        	}
        } else if (isIPZero(startIp)) {
			return new RuntimeMessage(endStreamIpKeyName, "ERR:reserved values");
		}
        List<Number> lst = BulkAddressingUtility.getIpAddressAsList(startIp);
        int octetIndex = BulkAddressingUtility.getIPOctetRank(autoIncrementRank);
        
        int startingPoint = (Integer) lst.get(octetIndex);
        
        int endingPoint = startingPoint + streams - 1;
        if(endingPoint > 255) {
            return new RuntimeMessage(endStreamIpKeyName, "ERR:octet overflow");
        }
        lst.set(octetIndex, endingPoint);
        endStreamIp = BulkAddressingUtility.getIPAddressAsString(lst);
        if(!ValidatorTool.validateStreamAddressIP(endStreamIp)) {
            return new RuntimeMessage(endStreamIpKeyName, "ERR:invalid range");
        }
        return new RuntimeMessage(endStreamIpKeyName, endStreamIp);
    }

    /**
     * Same flow as getEndStreamIpMessage but with IGMPv3 checks. A non-zero start under "None"
     * must pass validateIgmpV3IP, and an incremented range must pass isValidIgmpV3IPRange. Unlike
     * the stream variant, no field is written here.
     */
    public RuntimeMessage getEndIGMPv3IPMessage(String autoIncrementRank, String endIGMPv3IPKeyName, String startIgmpIp, int streams) {
        String endIgmpIp = null; 

        // Computed before the "None" branch, but used only on the increment path below.
        int octetIndex = BulkAddressingUtility.getIPOctetRank(autoIncrementRank);

		if(autoIncrementRank.equals("None")) {
			if(isIPZero(startIgmpIp)) {
                endIgmpIp = BulkAddressingUtility.getIPAddressAsString(BulkAddressingConstants.IP_ZERO);
            }else {
            	if (!ValidatorTool.validateIgmpV3IP(startIgmpIp)) {
					return new RuntimeMessage(endIGMPv3IPKeyName, "ERR:invalid range");
				} else {
					endIgmpIp = startIgmpIp;
				}
            }
			return new RuntimeMessage(endIGMPv3IPKeyName, endIgmpIp);
		} else if (isIPZero(startIgmpIp)) {
			return new RuntimeMessage(endIGMPv3IPKeyName, "ERR:reserved values");
		}

        List<Number> lst = BulkAddressingUtility.getIpAddressAsList(startIgmpIp);

		int startingPoint = (Integer) lst.get(octetIndex);

		// Example: an octet at 200 over 60 streams gives 259, past 255, so the overflow text is
		// returned.
		int endingPoint = startingPoint + streams - 1;
		if(endingPoint > 255) {
			return new RuntimeMessage(endIGMPv3IPKeyName, "ERR:octet overflow");
		}
		lst.set(octetIndex, endingPoint);
		endIgmpIp = BulkAddressingUtility.getIPAddressAsString(lst);

        if(isValidIgmpV3IPRange(startIgmpIp, endIgmpIp, octetIndex)) {
        	return new RuntimeMessage(endIGMPv3IPKeyName, endIgmpIp);
		} else {
        	return new RuntimeMessage(endIGMPv3IPKeyName, "ERR:invalid range");
		}
    }

    /**
     * Both ends must pass validateIgmpV3IP. When the first octet is incremented from below 224, an
     * end from 224 to 239 or above 239 is rejected.
     */
    public static boolean isValidIgmpV3IPRange(String startIP, String endIP, int octetIndex) {
		if(ValidatorTool.validateIgmpV3IP(startIP) && ValidatorTool.validateIgmpV3IP(endIP)) {
			int start = (Integer) BulkAddressingUtility.getIpAddressAsList(startIP).get(octetIndex);
			int end = (Integer) BulkAddressingUtility.getIpAddressAsList(endIP).get(octetIndex);
			// The two end tests together reject any first-octet end of 224 or more; for example,
			// starting at 220 with 10 streams gives 229 and fails.
			if(octetIndex == 0) {
				if(start < 224) {
					if(end > 239 || (end >= 224 && end <= 239)) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Maps a path label to the offset subtracted from a stream id; unknown labels use the
	 * single-path offset.
	 */
	private int getOffsetStartingStream(String selectedNetworkPath) {
		int offsetStartingStream = OFFSET_STARTING_STREAM_SINGLE_PATH;
		switch(selectedNetworkPath) {
    		case "Single Path":
    			offsetStartingStream = OFFSET_STARTING_STREAM_SINGLE_PATH;
    			break;
    		case "Path A":
    			offsetStartingStream = OFFSET_STARTING_STREAM_REDUNDANT_PATH_A;
    			break;
    		case "Path B":
    			offsetStartingStream = OFFSET_STARTING_STREAM_REDUNDANT_PATH_B;
    			break;
    		default:
    			offsetStartingStream = OFFSET_STARTING_STREAM_SINGLE_PATH;		
		}
		return offsetStartingStream;
	}


	/**
	 * Missing values are treated as "None", which the end and address calculations handle as no
	 * increment.
	 */
	private String getAutoIncrementRank(Key autoIncrementKey) {
	    String autoIncrementRank = (String) getStateHandler().get(autoIncrementKey.name());
	    if(autoIncrementRank == null) {
	        autoIncrementRank = "None";
        }
        return  autoIncrementRank;
    }

    /**
     * Missing values default to "Video", matching the initial selection.
     */
    private String getImpactedStreamType(Key streamTypeKey) {
        String streamType = (String) getStateHandler().get(streamTypeKey.name());
        if(streamType == null) {
            streamType = "Video";
        }
        return streamType;
    }

    /**
     * Example: single path starting at 1 maps stream 5 to index 4; Path B with capacity 8 maps
     * stream 1 to index 4.
     */
    private int getStreamKeyIndex(int streamID, String path) {
		return streamID - getOffsetStartingStream(path);
	}
}
