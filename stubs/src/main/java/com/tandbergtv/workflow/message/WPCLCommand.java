package com.tandbergtv.workflow.message;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in: a command sent to a workflow task, such as "task-update" with its parameters.
 */
public class WPCLCommand {

	private final String name;

	private final Map<String, String> parameters;

	public WPCLCommand(String name) {
		this(name, Collections.<String, String>emptyMap());
	}

	public WPCLCommand(String name, Map<String, String> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
