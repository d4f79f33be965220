/*
 * Lets a Jackson JSON tree be read as a stream of tokens. Each walker is the JsonStreamContext for
 * one level: a single value, an array or an object, linked through parent to the walker that
 * created it. A caller calls nextToken repeatedly. When it gets a start-array or start-object
 * token, it calls enterArray or enterObject to get a child walker for the current node, and it
 * goes back to the parent once the child returns its END token. A child never emits its own START
 * token, because that token came from the parent's nextToken.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

public abstract class JsonTreeWalker extends JsonStreamContext {
   public final JsonTreeWalker parent;
   public String currentName;
   public Object value;

   /**
    * Type codes follow JsonStreamContext (0 root, 1 array, 2 object); an index of -1 means no
    * element or field has been read yet.
    */
   public JsonTreeWalker(int type, JsonTreeWalker parent) {
      this._type = type;
      this._index = -1;
      this.parent = parent;
   }

   @Override
   public final String getCurrentName() {
      return this.currentName;
   }

   @Override
   public Object getCurrentValue() {
      return this.value;
   }

   @Override
   public void setCurrentValue(Object value) {
      this.value = value;
   }

   public final JsonTreeWalker getParentWalker() {
      return this.parent;
   }

   public abstract JsonNode currentValue();

   public abstract JsonToken nextToken();

   public abstract JsonTreeWalker enterArray();

   public abstract JsonTreeWalker enterObject();

   // Walks a single node: returns its token once, then ends.
   public static final class ValueWalker extends JsonTreeWalker {
      public boolean consumed = false;
      public JsonNode node;

      public ValueWalker(JsonNode node, JsonTreeWalker parent) {
         super(0, parent);
         this.node = node;
      }

      @Override
      public JsonStreamContext getParent() {
         return super.getParentWalker();
      }

      @Override
      public JsonNode currentValue() {
         JsonNode current;
         // The node is exposed only after nextToken has returned its token; before that this
         // returns null.
         if (this.consumed) {
            current = this.node;
         } else {
            current = null;
         }

         return current;
      }

      @Override
      public JsonToken nextToken() {
         JsonToken token;
         // The first call moves the index from -1 to 0 and returns the node's token. Every later
         // call clears node and returns null, after which currentValue is null too.
         if (!this.consumed) {
            ++this._index;
            this.consumed = true;
            token = this.node.asToken();
         } else {
            this.node = null;
            token = null;
         }

         return token;
      }

      @Override
      public JsonTreeWalker enterArray() {
         return new JsonTreeWalker.ArrayWalker(this.node, this);
      }

      @Override
      public JsonTreeWalker enterObject() {
         return new JsonTreeWalker.ObjectWalker(this.node, this);
      }
   }

   public static final class ArrayWalker extends JsonTreeWalker {
      public JsonNode current;
      public Iterator iterator;

      public ArrayWalker(JsonNode node, JsonTreeWalker parent) {
         super(1, parent);
         this.iterator = node.elements();
      }

      @Override
      public JsonStreamContext getParent() {
         return super.getParentWalker();
      }

      @Override
      public JsonNode currentValue() {
         return this.current;
      }

      @Override
      public JsonToken nextToken() {
         // Example: for [1,[2]] the calls give VALUE_NUMBER_INT (index 0), then START_ARRAY (index
         // 1, enter a child here), then END_ARRAY. Once the end is reached, every further call
         // returns END_ARRAY again and the index does not move.
         if (!this.iterator.hasNext()) {
            this.current = null;
            return JsonToken.END_ARRAY;
         }

         ++this._index;
         return (this.current = (JsonNode)this.iterator.next()).asToken();
      }

      @Override
      public JsonTreeWalker enterArray() {
         // Wraps the element from the latest nextToken, so call it right after that call returned
         // START_ARRAY; enterObject below likewise needs START_OBJECT.
         return new JsonTreeWalker.ArrayWalker(this.current, this);
      }

      @Override
      public JsonTreeWalker enterObject() {
         return new JsonTreeWalker.ObjectWalker(this.current, this);
      }
   }

   // Alternates between a field name token and the token of that field's value.
   public static final class ObjectWalker extends JsonTreeWalker {
      public Map.Entry currentEntry;
      public Iterator iterator;
      public boolean expectKey;

      public ObjectWalker(JsonNode node, JsonTreeWalker parent) {
         super(2, parent);
         // The node must be an ObjectNode, or this cast throws ClassCastException.
         this.iterator = ((ObjectNode)node).fields();
         this.expectKey = true;
      }

      @Override
      public JsonStreamContext getParent() {
         return super.getParentWalker();
      }

      @Override
      public JsonNode currentValue() {
         Map.Entry entry = this.currentEntry;
         JsonNode current;
         if (entry == null) {
            current = null;
         } else {
            current = (JsonNode)entry.getValue();
         }

         return current;
      }

      @Override
      public JsonToken nextToken() {
         // Example: for {"a":1,"b":{}} the calls give FIELD_NAME a (index 0), VALUE_NUMBER_INT,
         // FIELD_NAME b (index 1), START_OBJECT, then END_OBJECT.
         if (this.expectKey) {
            boolean hasNext = this.iterator.hasNext();
            String key = null;
            if (!hasNext) {
               this.currentName = null;
               this.currentEntry = null;
               return JsonToken.END_OBJECT;
            }

            ++this._index;
            this.expectKey = false;
            Map.Entry entry = (Map.Entry)this.iterator.next();
            this.currentEntry = entry;
            // key stays null, so a null entry from the iterator leaves the name null.
            this.currentName = entry != null ? (String)entry.getKey() : key;
            return JsonToken.FIELD_NAME;
         }

         // Reading the value flips back to expecting a key. currentEntry stays set, so
         // currentValue and the enter methods can still reach this field's value.
         this.expectKey = true;
         return ((JsonNode)this.currentEntry.getValue()).asToken();
      }

      @Override
      public JsonTreeWalker enterArray() {
         return new JsonTreeWalker.ArrayWalker(this.currentValue(), this);
      }

      @Override
      public JsonTreeWalker enterObject() {
         return new JsonTreeWalker.ObjectWalker(this.currentValue(), this);
      }
   }
}
