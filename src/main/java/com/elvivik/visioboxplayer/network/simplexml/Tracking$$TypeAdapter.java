/*
 * Converts a Tracking element to and from VastData.Inline.Linear.Tracking. The event attribute
 * maps to the event field and the element's text, which is the tracking address, maps to url.
 * Reading dispatches attributes through attributeBinders and joins all text pieces. Writing emits
 * the attribute and text only when they are non-null.
 */
package com.elvivik.visioboxplayer.network.simplexml;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Tracking$$TypeAdapter implements TypeAdapter<VastData.Inline.Linear.Tracking> {
  /**
   * Holds only event; unknown attribute names throw in strict mode or are skipped.
   */
  private Map<String, AttributeBinder<VastData.Inline.Linear.Tracking>> attributeBinders = new HashMap<>();

  public Tracking$$TypeAdapter() {
    attributeBinders.put("event", new AttributeBinder<VastData.Inline.Linear.Tracking>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear.Tracking value) throws IOException {
        value.event = reader.nextAttributeValue();
      }
    });
  }

  @Override
  public VastData.Inline.Linear.Tracking fromXml(XmlReader reader, TikXmlConfig config)
      throws IOException {
    VastData.Inline.Linear.Tracking value = new VastData.Inline.Linear.Tracking();
    // Accumulates text across every text piece, so content split by a skipped child is joined into
    // one url rather than keeping only the last piece.
    StringBuilder textContentBuilder0 = new StringBuilder();
    while (reader.hasAttribute()) {
      String name = reader.nextAttributeName();
      AttributeBinder<VastData.Inline.Linear.Tracking> binder = attributeBinders.get(name);
      if (binder != null) {
        binder.fromXml(reader, config, value);
      } else {
        // xmlns-prefixed names are let through silently even when unread XML is meant to raise
        // errors.
        if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
          throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        }
        reader.skipAttributeValue();
      }
    }
    while (true) {
      if (reader.hasElement()) {
        reader.beginElement();
        String elementName = reader.nextElementName();
        // No child elements are mapped, so in strict mode the first child aborts parsing; in
        // lenient mode the child is skipped and reading continues.
        if (config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element with the tag name <"+ elementName+ "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipRemainingElement();
        }
      } else if (reader.hasTextContent()) {
        textContentBuilder0.append(reader.nextTextContent());
      } else {
        break;
      }
    }
    String body0 = textContentBuilder0.toString();
    // An empty element leaves url as an empty string, never null, while event stays null when the
    // attribute is absent.
    value.url = body0;
    return value;
  }

  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config,
      VastData.Inline.Linear.Tracking value, String tag) throws IOException {
    if (value != null) {
      // The default element name is tracking; Linear's writer passes Tracking explicitly, which
      // keeps its output matching the tag this adapter reads from.
      if (tag == null) {
        writer.beginElement("tracking");
      } else {
        writer.beginElement(tag);
      }
      if (value.event != null) {
        writer.attribute("event", value.event);
      }
      if (value.url != null) {
        writer.textContent(value.url);
      }
      writer.endElement();
    }
  }
}
