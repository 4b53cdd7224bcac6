package com.tandbergtv.metadatamanager.spec;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.util.Binder;
import com.tandbergtv.metadatamanager.validation.ValidationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: a specification of the seed file (a specification element: alias, rootElement and
 * rule children). Its documents are in the title XML form, with the root element it names. A
 * rule without a pattern needs its XPath to select a value that is not blank; with a pattern,
 * every value its XPath selects must match the pattern.
 */
public class SpecHandler implements ISpecHandler {

	private final String rootElement;

	private final Map<String, IValidator> validators;

	public SpecHandler(Element specification) {
		rootElement = specification.getAttribute("rootElement");
		validators = Collections.<String, IValidator>singletonMap(specification.getAttribute("alias"),
				new RuleValidator(rules(specification)));
	}

	@Override
	public Document convertAssetToXMLDocument(Asset asset) {
		return new Binder().bind(asset);
	}

	@Override
	public boolean isSpecDocument(Document document) {
		return document.getDocumentElement().getNodeName().equals(rootElement);
	}

	@Override
	public Map<String, IValidator> getRuleValidators() {
		return validators;
	}

	private static List<Element> rules(Element specification) {
		List<Element> rules = new ArrayList<Element>();
		NodeList nodes = specification.getElementsByTagName("rule");
		for (int i = 0; i < nodes.getLength(); i++)
			rules.add((Element) nodes.item(i));
		return rules;
	}

	private static class RuleValidator implements IValidator {

		private final List<Element> rules;

		RuleValidator(List<Element> rules) {
			this.rules = rules;
		}

		@Override
		public List<ValidationError> validate(Document document) {
			List<ValidationError> errors = new ArrayList<ValidationError>();
			for (Element rule : rules) {
				String xpath = rule.getAttribute("xpath");
				String pattern = rule.getAttribute("pattern");
				NodeList nodes;
				try {
					nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document,
							XPathConstants.NODESET);
				} catch (XPathExpressionException e) {
					throw new IllegalStateException("Bad rule XPath " + xpath, e);
				}
				if (pattern.isEmpty() && (nodes.getLength() == 0 || nodes.item(0).getTextContent().trim().isEmpty()))
					errors.add(new ValidationError(xpath, "has no value"));
				for (int i = 0; !pattern.isEmpty() && i < nodes.getLength(); i++)
					if (!nodes.item(i).getTextContent().trim().matches(pattern))
						errors.add(new ValidationError(xpath, "value '" + nodes.item(i).getTextContent().trim()
								+ "' does not match " + pattern));
			}
			return errors;
		}
	}
}
