package com.gv.card.service.example;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.bulkaddressing.BulkAddressingLanesFeature;
import com.gv.card.service.features.bulkaddressing.BulkAddressingStreamsFeature;
import com.gv.card.service.features.bulkaddressing.BulkAddressingUtility;
import com.gv.card.service.features.bulkaddressing.common.BulkAddressingConstants.CardMode;
import com.gv.card.service.tracker.memory.InMemoryStateTracker;
import com.miranda.icontrol.service.MTChoice;
import com.miranda.icontrol.service.MTChoiceInfo;
import com.miranda.icontrol.service.MTParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Does the card service's part, and no more: it holds the card's keys in an in-memory state
 * tracker, starts the lanes feature and the TX and RX streams features on it, and hands them the
 * commands read from standard input, one a line:
 * <ul>
 * <li>request KEY VALUE: a user asks for VALUE, the rest of the line, on KEY</li>
 * <li>set KEY VALUE: the card changes KEY; true and false go in as booleans</li>
 * <li>get KEY: prints KEY's value</li>
 * </ul>
 * After start and after each command it prints every parameter whose value changed.
 */
public class BulkAddressingExample {
	public static final int PORTS = 12;
	public static final int LANES_PER_PORT = 4;
	public static final int STARTING_STREAM = 1;
	public static final int STREAM_CAPACITY = 8;
	public static final String REDUNDANT_REAR = "REDUNDANT";

	public static final Key REAR_TYPE = new Key("REAR_TYPE");
	public static final Key REDUNDANCY = new Key("ST2022_7_REDUNDANCY");
	public static final Key MODE_6HD = new Key("ST2022_6HD_MODE");
	public static final Key CARD_MODE = new Key("CARD_MODE");
	public static final Key TX_STREAM_TYPE = new Key("TX_IMPACTED_STREAM_TYPE");
	public static final Key RX_STREAM_TYPE = new Key("RX_IMPACTED_STREAM_TYPE");

	private final InMemoryStateTracker tracker = new InMemoryStateTracker();
	/** The card's values as last printed */
	private final Map<String, String> shown = new HashMap<>();
	/** The card's values before the features start */
	private final RuntimeMessage card = new RuntimeMessage();

	/**
	 * Sets the card's keys, then creates and starts the features.
	 */
	public BulkAddressingExample() {
		int lanes = PORTS * LANES_PER_PORT;
		Key[] laneIp = cardKeys("LANE_IP_", lanes, i -> ip(10, 0, 0, i + 1));
		Key[] laneMask = cardKeys("LANE_SUBNET_MASK_", lanes, i -> ip(255, 255, 255, 0));
		Key[] laneGateway = cardKeys("LANE_GATEWAY_", lanes, i -> ip(10, 1, 0, i + 1));
		card.addParameter(REAR_TYPE.name(), "STANDARD");
		card.addParameter(REDUNDANCY.name(), false);
		card.addParameter(MODE_6HD.name(), false);
		card.addParameter(CARD_MODE.name(), CardMode.VIDEO_AUDIO_METADATA.name());
		List<String> redundantRears = Arrays.asList(REDUNDANT_REAR);

		BulkAddressingLanesFeature lanesFeature = new BulkAddressingLanesFeature(tracker::handlerFor, PORTS, LANES_PER_PORT,
				laneIp, laneMask, laneGateway, REAR_TYPE, REDUNDANCY, MODE_6HD, redundantRears);
		BulkAddressingStreamsFeature tx = new BulkAddressingStreamsFeature(tracker::handlerFor, STARTING_STREAM, STREAM_CAPACITY,
				streamIps("TX_VIDEO", 0), streamPorts("TX_VIDEO", 5000),
				streamIps("TX_AUDIO", 1), streamPorts("TX_AUDIO", 6000),
				streamIps("TX_META", 2), streamPorts("TX_META", 7000),
				TX_STREAM_TYPE, REDUNDANCY, MODE_6HD, REAR_TYPE, redundantRears);
		BulkAddressingStreamsFeature rx = new BulkAddressingStreamsFeature(tracker::handlerFor, STARTING_STREAM, STREAM_CAPACITY,
				igmpSources("RX_VIDEO", 0), streamIps("RX_VIDEO", 10), streamPorts("RX_VIDEO", 5000),
				igmpSources("RX_AUDIO", 1), streamIps("RX_AUDIO", 11), streamPorts("RX_AUDIO", 6000),
				igmpSources("RX_META", 2), streamIps("RX_META", 12), streamPorts("RX_META", 7000),
				RX_STREAM_TYPE, REDUNDANCY, MODE_6HD, REAR_TYPE, redundantRears);
		tracker.set(card);
		changes();

		Map<String, CardMode> cardModes = new HashMap<>();
		for (CardMode mode : CardMode.values()) {
			cardModes.put(mode.name(), mode);
		}
		tx.setCardModeKey(CARD_MODE, cardModes);
		rx.setCardModeKey(CARD_MODE, cardModes);
		lanesFeature.init();
		tx.init();
		rx.init();
	}

	/**
	 * @return the state tracker that holds the card's keys
	 */
	public InMemoryStateTracker getTracker() {
		return tracker;
	}

	/**
	 * Runs one command.
	 * @param line the command
	 * @return what it prints: the value asked for, or the values it changed
	 */
	public String run(String line) {
		String[] words = line.trim().split("\\s+", 3);
		String command = words[0];
		if (command.equals("get") && words.length == 2) {
			return words[1] + " = " + format(tracker.get(words[1])) + "\n";
		}
		if (command.equals("request") && words.length == 3) {
			if (!tracker.request(words[1], words[2])) {
				return "no feature owns " + words[1] + "\n";
			}
		} else if (command.equals("set") && words.length == 3) {
			boolean isBoolean = words[2].equals("true") || words[2].equals("false");
			tracker.set(new RuntimeMessage(words[1], isBoolean ? (Object) Boolean.valueOf(words[2]) : words[2]));
		} else if (!command.isEmpty()) {
			return "commands: request KEY VALUE, set KEY VALUE, get KEY\n";
		}
		return changes();
	}

	/**
	 * @return a line for each parameter whose value changed since the last call
	 */
	public String changes() {
		StringBuilder out = new StringBuilder();
		tracker.values().forEach((key, value) -> {
			String text = format(value);
			if (!text.equals(shown.put(key, text))) {
				out.append(key).append(" = ").append(text).append('\n');
			}
		});
		return out.toString();
	}

	/**
	 * Reads commands from standard input until it ends.
	 * @param args not used
	 * @throws IOException when standard input can't be read
	 */
	public static void main(String[] args) throws IOException {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		BulkAddressingExample example = new BulkAddressingExample();
		System.out.print(example.changes());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			System.out.println("> " + line);
			System.out.print(example.run(line));
		}
	}

	/**
	 * @param value a stored value
	 * @return an address list as a dotted address, an info parameter as its name, choices and
	 * state, anything else as its text
	 */
	@SuppressWarnings("unchecked")
	private static String format(Object value) {
		if (value instanceof List) {
			return BulkAddressingUtility.getIPAddressAsString((List<Number>) value);
		}
		if (value instanceof MTParameter && ((MTParameter) value).getValue() instanceof MTChoiceInfo) {
			MTParameter param = (MTParameter) value;
			MTChoiceInfo info = (MTChoiceInfo) param.getValue();
			String choices = Arrays.stream(info.choices).map(BulkAddressingExample::format).collect(Collectors.joining(", "));
			return info.name + " [" + choices + "] " + (param.isEnabled() ? "enabled" : "disabled");
		}
		if (value instanceof MTChoice) {
			MTChoice choice = (MTChoice) value;
			return choice.active ? choice.label : choice.label + " (inactive)";
		}
		return String.valueOf(value);
	}

	/**
	 * @param prefix the key names' start
	 * @param count how many keys
	 * @param value the card's value of the key at each index
	 * @return the keys prefix1 to prefixN, whose values are put on the card
	 */
	private Key[] cardKeys(String prefix, int count, IntFunction<Object> value) {
		Key[] keys = new Key[count];
		for (int i = 0; i < count; i++) {
			keys[i] = new Key(prefix + (i + 1));
			card.addParameter(keys[i].name(), value.apply(i));
		}
		return keys;
	}

	/**
	 * @param prefix the stream type's key prefix
	 * @param subnet the third octet of the type's addresses
	 * @return the type's stream IP keys, holding 239.0.subnet.1 and up
	 */
	private Key[] streamIps(String prefix, int subnet) {
		return cardKeys(prefix + "_IP_", STREAM_CAPACITY, i -> ip(239, 0, subnet, i + 1));
	}

	/**
	 * @param prefix the stream type's key prefix
	 * @param firstPort the first stream's port
	 * @return the type's stream port keys, holding firstPort and up
	 */
	private Key[] streamPorts(String prefix, int firstPort) {
		return cardKeys(prefix + "_PORT_", STREAM_CAPACITY, i -> firstPort + i);
	}

	/**
	 * @param prefix the stream type's key prefix
	 * @param subnet the third octet of the type's addresses
	 * @return the type's IGMPv3 source keys, holding 10.10.subnet.1 and up
	 */
	private Key[] igmpSources(String prefix, int subnet) {
		return cardKeys(prefix + "_IGMPV3_", STREAM_CAPACITY, i -> ip(10, 10, subnet, i + 1));
	}

	/**
	 * @return the address as the card holds it, a list of octets
	 */
	private static List<Number> ip(int a, int b, int c, int d) {
		return Arrays.<Number>asList(a, b, c, d);
	}
}
