/*
 * Builds a protobuf message descriptor at runtime from a Java class, so DynamicMessage can encode
 * and decode plain objects. Each field carrying @DataMember becomes a proto field numbered by its
 * Order, typed by getFieldType. The message is then wrapped in a one-message file with no
 * dependencies and looked up again by simple class name. ArrayList is special-cased.
 * ProtoSerializer calls getDescriptor on every serialize and reflective deserialize, so the
 * descriptor is rebuilt each time.
 */
package com.velritia.sfa.webapiclient;

import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FileDescriptor;

import java.lang.reflect.Field;

public class DescriptorBuilder {

	public static Descriptors.Descriptor getDescriptor(Class<?> type) {
		// Simple name, so a nested class such as dto.BackOfficeElements becomes
		// BackOfficeElements. The file sets no package, so this is also the full name looked up at
		// the end.
		String messageName = type.getSimpleName();
		
		DescriptorProto.Builder desBuilder = DescriptorProto.newBuilder();
		desBuilder.setName(messageName);
		
		// An ArrayList gets a single repeated bytes field named "a", numbered 1.
		if(messageName.equals("ArrayList")){
			FieldDescriptorProto.Builder fdBuilder = FieldDescriptorProto.newBuilder()
					.setName("a")
					.setNumber(1)
					.setLabel(FieldDescriptorProto.Label.LABEL_REPEATED)
					.setType(getFieldType(ByteString.class));
			desBuilder.addField(fdBuilder.build());
		}else{
			// getDeclaredFields skips inherited fields. No label is set here, so each field takes
			// the proto default label, optional.
			Field[] fields = type.getDeclaredFields();
			for(Field field : fields){
				DataMember attr = field.getAnnotation(DataMember.class);
				if (attr != null) {
					FieldDescriptorProto.Builder fdBuilder = FieldDescriptorProto.newBuilder()
							.setName(field.getName())
							.setNumber(attr.Order())
							.setType(getFieldType(field.getType()));
					
					desBuilder.addField(fdBuilder.build());
				}
			}
		}
		
		DescriptorProto dsc = desBuilder.build();
		FileDescriptorProto fileDescP = FileDescriptorProto.newBuilder().addMessageType(dsc).build();
		// An empty dependency array means message fields can only use scalar types, never other
		// messages.
		FileDescriptor[] fileDescs = new FileDescriptor[0];
		FileDescriptor dynamicDescriptor = null;
		try {
			dynamicDescriptor = FileDescriptor.buildFrom(fileDescP, fileDescs);
		} catch (DescriptorValidationException e) {
			e.printStackTrace();
		}
		return dynamicDescriptor.findMessageTypeByName(messageName);
	}

	private static FieldDescriptorProto.Type getFieldType(Class<?> type) {
		FieldDescriptorProto.Type fieldType;
		// Each check asks whether the field type accepts the candidate class. A field declared as
		// Object fails the primitive int.class test, but it matches Integer.class, so it maps to
		// int32.
		if (type.isAssignableFrom(int.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_INT32;
		}else if (type.isAssignableFrom(Integer.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_INT32;
		}else if (type.isAssignableFrom(String.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_STRING;
		} else if (type.isAssignableFrom(boolean.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_BOOL;
		} else if (type.isAssignableFrom(Boolean.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_BOOL;
		} else if (type.isAssignableFrom(long.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_INT64;
		} else if (type.isAssignableFrom(Long.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_INT64;
		} else if (type.isAssignableFrom(ByteString.class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_BYTES;
		} else if (type.isAssignableFrom(byte[].class)) {
			fieldType = FieldDescriptorProto.Type.TYPE_BYTES;
		} else {

			// Any other type, such as double or a nested class, stops the descriptor from being
			// built.
			throw new RuntimeException(String.format("MissingType %s at DescriptorBuilder.getFieldType()", type.getName()));
		}
		return fieldType;
	}
	
}
